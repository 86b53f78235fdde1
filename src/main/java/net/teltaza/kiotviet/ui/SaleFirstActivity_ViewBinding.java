/*
 * Binds the sale screen's views to fields of a SaleFirstActivity and routes their text, click and
 * checked events to methods on that activity, after the base class has bound its own views. The
 * constructor looks up each view by id in the given root, casts it to the field's type and stores
 * it on the target, then attaches a listener where the view has a handler method. Each view that
 * gets a listener is also kept in a field here, so unbind can detach exactly what was attached.
 * unbind clears the target's fields and detaches every listener, then lets the base class do the
 * same; it works only once per binding.
 */
package net.teltaza.kiotviet.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SaleFirstActivity_ViewBinding extends DrawerBaseActivity_ViewBinding {
  /**
   * Set in the constructor and cleared first thing in unbind, so a null here marks the binding as
   * already released.
   */
  public SaleFirstActivity target;

  /**
   * The search field is kept together with its watcher, because removeTextChangedListener needs
   * the same watcher instance that was added.
   */
  public View edtToolSearchView;

  public TextWatcher searchTextWatcher;

  /**
   * This and the view fields below hold each view that got a listener, in the same order they are
   * wired; for the customer, price book and horizontal category views this is the only reference,
   * since the target has no field for them.
   */
  public View lnCategoriesView;

  public View cbMultiSelectView;

  public View btnSearchClearView;

  public View tvMultiSelectCancelView;

  public View tvMultiSelectDoneView;

  public View lCustomerView;

  public View lPricebookView;

  public View hrsCategoryView;

  public SaleFirstActivity_ViewBinding(SaleFirstActivity target, View source) {
    // The base binding runs first, and unbind calls the base last, so the base's views are set up
    // before these and released after them.
    super(target, source);

    this.target = target;

    // Butterknife's findRequiredView throws IllegalStateException, quoting the field description,
    // when the id is missing from source, and castView throws when the view is not a LinearLayout;
    // a layout lacking any of these ids fails here rather than later with a null field.
    target.mLSearch = Utils.castView(Utils.findRequiredView(source, R.id.l_search, "field 'mLSearch'"), R.id.l_search, "field 'mLSearch'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.edt_tool_search, "field 'mEtToolSearch'");
    target.mEtToolSearch = Utils.castView(view, R.id.edt_tool_search, "field 'mEtToolSearch'", EditText.class);
    edtToolSearchView = view;
    // Only onTextChanged does any work, and it passes neither the text nor the changed range, so
    // onEtSearchChanged must read the field itself.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEtSearchChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.mTvCustomerType = Utils.castView(Utils.findRequiredView(source, R.id.tv_customer_type_order, "field 'mTvCustomerType'"), R.id.tv_customer_type_order, "field 'mTvCustomerType'", TextView.class);
    target.mTvPriceBook = Utils.castView(Utils.findRequiredView(source, R.id.tv_price_book_invoice, "field 'mTvPriceBook'"), R.id.tv_price_book_invoice, "field 'mTvPriceBook'", TextView.class);
    target.mRvProducts = Utils.castView(Utils.findRequiredView(source, R.id.rv_invoice_product, "field 'mRvProducts'"), R.id.rv_invoice_product, "field 'mRvProducts'", RecyclerView.class);
    target.mFastScroller = Utils.castView(Utils.findRequiredView(source, R.id.fastscroller, "field 'mFastScroller'"), R.id.fastscroller, "field 'mFastScroller'", RecyclerViewFastScroller.class);
    target.mRoot = Utils.castView(Utils.findRequiredView(source, R.id.cl_root, "field 'mRoot'"), R.id.cl_root, "field 'mRoot'", CoordinatorLayout.class);
    target.mRefreshLayout = Utils.castView(Utils.findRequiredView(source, R.id.swipe_container, "field 'mRefreshLayout'"), R.id.swipe_container, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mIvBarCodeScanner = Utils.castView(Utils.findRequiredView(source, R.id.ic_barcode_search_order, "field 'mIvBarCodeScanner'"), R.id.ic_barcode_search_order, "field 'mIvBarCodeScanner'", ImageView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.l_empty_view, "field 'mEmptyView'");
    // The description names both the field and the method because this one view is stored on the
    // target and also given a click handler.
    view = Utils.findRequiredView(source, R.id.ln_category, "field 'mLnCategories' and method 'onClickCategories'");
    target.mLnCategories = Utils.castView(view, R.id.ln_category, "field 'mLnCategories'", LinearLayout.class);
    lnCategoriesView = view;
    // DebouncingOnClickListener drops a second click that arrives before the main thread has run
    // again, so a double tap calls onClickCategories once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onClickCategories(_view);
      }
    });
    target.mImvCategory = Utils.castView(Utils.findRequiredView(source, R.id.imv_category, "field 'mImvCategory'"), R.id.imv_category, "field 'mImvCategory'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cb_multi_select, "field 'mCbMultiSelect'");
    target.mCbMultiSelect = Utils.castView(view, R.id.cb_multi_select, "field 'mCbMultiSelect'", CheckBox.class);
    // Checked changes pass the new state straight through and are not debounced; CompoundButton
    // also fires this listener when setChecked changes the state from code.
    cbMultiSelectView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton _compoundButton, boolean _checked) {
        target.onCbMultiSelectCheckedChanged(_checked);
      }
    });
    target.mTvEmptyTitle = Utils.castView(Utils.findRequiredView(source, R.id.tv_empty_title, "field 'mTvEmptyTitle'"), R.id.tv_empty_title, "field 'mTvEmptyTitle'", TextView.class);
    target.tvEmptyDesc = Utils.castView(Utils.findRequiredView(source, R.id.tv_empty_desc, "field 'tvEmptyDesc'"), R.id.tv_empty_desc, "field 'tvEmptyDesc'", TextView.class);
    target.appBarLayout = Utils.castView(Utils.findRequiredView(source, R.id.app_bar_layout, "field 'appBarLayout'"), R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // The toolbar id is read from a different resource class than every other id in this binding.
    target.toolbar = Utils.castView(Utils.findRequiredView(source, com.cardtek.softpos.R.id.toolbar, "field 'toolbar'"), com.cardtek.softpos.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.iv_search_clear, "field 'btnSearchClear'");
    target.btnSearchClear = Utils.castView(view, R.id.iv_search_clear, "field 'btnSearchClear'", ImageView.class);
    btnSearchClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        // This handler and the two multi-select ones below take no arguments, unlike the category,
        // customer and price book handlers, which receive the clicked view.
        target.onIvSearchClearClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_multi_select_cancel, "field 'tvMultiSelectCancel'");
    target.tvMultiSelectCancel = Utils.castView(view, R.id.tv_multi_select_cancel, "field 'tvMultiSelectCancel'", TextView.class);
    tvMultiSelectCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onTvMultiSelectCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_multi_select_done, "field 'tvMultiSelectDone'");
    target.tvMultiSelectDone = Utils.castView(view, R.id.tv_multi_select_done, "field 'tvMultiSelectDone'", TextView.class);
    tvMultiSelectDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onTvMultiSelectDoneClicked();
      }
    });
    // Kept as a plain View with no cast, so any view type under this id is accepted.
    target.rootLayoutActionMultiSelect = Utils.findRequiredView(source, R.id.root_layout_action_multi_select, "field 'rootLayoutActionMultiSelect'");
    target.mTvNoProduct = Utils.castView(Utils.findRequiredView(source, R.id.tv_no_product, "field 'mTvNoProduct'"), R.id.tv_no_product, "field 'mTvNoProduct'", TextView.class);
    target.mIvAddProduct = Utils.castView(Utils.findRequiredView(source, R.id.ic_add_product, "field 'mIvAddProduct'"), R.id.ic_add_product, "field 'mIvAddProduct'", ImageView.class);
    target.mIvFilterProduct = Utils.castView(Utils.findRequiredView(source, R.id.ic_filter_search_order, "field 'mIvFilterProduct'"), R.id.ic_filter_search_order, "field 'mIvFilterProduct'", ImageView.class);
    // Bound only for its click method, so the description mentions no field and nothing is set on
    // the target.
    view = Utils.findRequiredView(source, R.id.l_customer, "method 'onClickShowDialogInfoCus'");
    lCustomerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onClickShowDialogInfoCus(_view);
      }
    });
    view = Utils.findRequiredView(source, R.id.l_pricebook, "method 'onClickPriceBook'");
    lPricebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onClickPriceBook(_view);
      }
    });
    // The horizontal category view and ln_category both call onClickCategories, each passing
    // itself as the argument.
    view = Utils.findRequiredView(source, R.id.hrs_category, "method 'onClickCategories'");
    hrsCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onClickCategories(_view);
      }
    });
  }

  @Override
  public void unbind() {
    SaleFirstActivity target = this.target;
    // A second unbind lands here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field leaves the activity with no reference to the bound views once unbind
    // returns.
    target.mLSearch = null;
    target.mEtToolSearch = null;
    target.mTvCustomerType = null;
    target.mTvPriceBook = null;
    target.mRvProducts = null;
    target.mFastScroller = null;
    target.mRoot = null;
    target.mRefreshLayout = null;
    target.mIvBarCodeScanner = null;
    target.mEmptyView = null;
    target.mLnCategories = null;
    target.mImvCategory = null;
    target.mCbMultiSelect = null;
    target.mTvEmptyTitle = null;
    target.tvEmptyDesc = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.btnSearchClear = null;
    target.tvMultiSelectCancel = null;
    target.tvMultiSelectDone = null;
    target.rootLayoutActionMultiSelect = null;
    target.mTvNoProduct = null;
    target.mIvAddProduct = null;
    target.mIvFilterProduct = null;

    ((TextView) edtToolSearchView).removeTextChangedListener(searchTextWatcher);
    // Nulled only after the removal call above, which needs this exact watcher object.
    searchTextWatcher = null;
    edtToolSearchView = null;
    // Clearing each listener drops the anonymous class, which holds the target, from the view.
    lnCategoriesView.setOnClickListener(null);
    lnCategoriesView = null;
    ((CompoundButton) cbMultiSelectView).setOnCheckedChangeListener(null);
    cbMultiSelectView = null;
    btnSearchClearView.setOnClickListener(null);
    btnSearchClearView = null;
    tvMultiSelectCancelView.setOnClickListener(null);
    tvMultiSelectCancelView = null;
    tvMultiSelectDoneView.setOnClickListener(null);
    tvMultiSelectDoneView = null;
    lCustomerView.setOnClickListener(null);
    lCustomerView = null;
    lPricebookView.setOnClickListener(null);
    lPricebookView = null;
    hrsCategoryView.setOnClickListener(null);
    hrsCategoryView = null;

    // Called last so the base releases its own views after this class has released its own.
    super.unbind();
  }
}
