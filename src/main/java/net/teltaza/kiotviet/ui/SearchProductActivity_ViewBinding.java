/*
 * Binds the product search screen's views to fields of a SearchProductActivity and wires their
 * click and checked events to its handler methods. Unlike the sale screen binding, it has no base
 * binding and implements Unbinder directly. The constructor finds each view by id, casts and
 * stores it, and keeps every view that gets a listener in a field of its own. unbind clears the
 * target's fields, then detaches each of those listeners, and throws if the binding was already
 * released.
 */
package net.teltaza.kiotviet.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchProductActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  public SearchProductActivity target;

  /**
   * Each of these views got a listener in the constructor and is kept so unbind can clear it; the
   * horizontal category, back, cancel and done views are held nowhere else.
   */
  public View lnCategoriesView;

  public View cbMultiSelectView;

  public View imvCategoryView;

  public View addProductView;

  public View hrsCategoryView;

  public View imgToolBackView;

  public View tvMultiSelectCancelView;

  public View lnMultiSelectDoneView;

  public SearchProductActivity_ViewBinding(SearchProductActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes Butterknife throw IllegalStateException here,
    // naming the field in its message.
    target.mEtToolSearch = Utils.castView(Utils.findRequiredView(source, R.id.edt_tool_search, "field 'mEtToolSearch'"), R.id.edt_tool_search, "field 'mEtToolSearch'", EditText.class);
    target.mRvProducts = Utils.castView(Utils.findRequiredView(source, R.id.rv_invoice_product, "field 'mRvProducts'"), R.id.rv_invoice_product, "field 'mRvProducts'", RecyclerView.class);
    target.mFastScroller = Utils.castView(Utils.findRequiredView(source, R.id.fastscroller, "field 'mFastScroller'"), R.id.fastscroller, "field 'mFastScroller'", RecyclerViewFastScroller.class);
    target.mIvBarCodeScanner = Utils.castView(Utils.findRequiredView(source, R.id.ic_barcode_search_order, "field 'mIvBarCodeScanner'"), R.id.ic_barcode_search_order, "field 'mIvBarCodeScanner'", ImageView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.l_empty_view, "field 'mEmptyView'");
    View view;
    view = Utils.findRequiredView(source, R.id.ln_category, "field 'mLnCategories' and method 'onClickCategories'");
    target.mLnCategories = Utils.castView(view, R.id.ln_category, "field 'mLnCategories'", LinearLayout.class);
    lnCategoriesView = view;
    // The debouncing listener ignores a second click that comes before the main thread runs again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        // onClickCategories takes no argument here, so the three views wired to it cannot be told
        // apart by the handler.
        target.onClickCategories();
      }
    });
    // The new checked state goes straight to onMultiSelectChanged, with no debouncing, and the
    // listener also fires when setChecked changes the state from code.
    view = Utils.findRequiredView(source, R.id.cb_multi_select, "field 'mCbMultiSelect' and method 'onMultiSelectChanged'");
    target.mCbMultiSelect = Utils.castView(view, R.id.cb_multi_select, "field 'mCbMultiSelect'", CheckBox.class);
    cbMultiSelectView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton _compoundButton, boolean _checked) {
        target.onMultiSelectChanged(_checked);
      }
    });
    // Stored as a plain View, with no cast, so any view type under this id is accepted.
    target.mViMultiSelect = Utils.findRequiredView(source, R.id.l_action_multi_select, "field 'mViMultiSelect'");
    // The category icon is a second click target for onClickCategories, besides ln_category.
    view = Utils.findRequiredView(source, R.id.imv_category, "field 'mImvCategory' and method 'onClickCategories'");
    target.mImvCategory = Utils.castView(view, R.id.imv_category, "field 'mImvCategory'", ImageView.class);
    imvCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onClickCategories();
      }
    });
    // This done label is only stored; the done click is taken by the ln_multi_select_done view
    // wired at the end.
    target.mTvMultiDone = Utils.castView(Utils.findRequiredView(source, R.id.tv_multi_select_done, "field 'mTvMultiDone'"), R.id.tv_multi_select_done, "field 'mTvMultiDone'", TextView.class);
    target.mTvNoProduct = Utils.castView(Utils.findRequiredView(source, R.id.tv_no_product, "field 'mTvNoProduct'"), R.id.tv_no_product, "field 'mTvNoProduct'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ic_add_product, "field 'mIvAddProduct' and method 'onClickAddProduct'");
    target.mIvAddProduct = Utils.castView(view, R.id.ic_add_product, "field 'mIvAddProduct'", ImageView.class);
    addProductView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onClickAddProduct();
      }
    });
    target.mIvFilterProduct = Utils.castView(Utils.findRequiredView(source, R.id.ic_filter_search_order, "field 'mIvFilterProduct'"), R.id.ic_filter_search_order, "field 'mIvFilterProduct'", ImageView.class);
    // A third route to onClickCategories, bound for its method only, so the target gets no field
    // for it.
    view = Utils.findRequiredView(source, R.id.hrs_category, "method 'onClickCategories'");
    hrsCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onClickCategories();
      }
    });
    // Back, cancel and done are bound for their methods only, and each handler takes no arguments.
    view = Utils.findRequiredView(source, R.id.img_tool_back, "method 'onBackClick'");
    imgToolBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_multi_select_cancel, "method 'onCancelMultiSelect'");
    tvMultiSelectCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onCancelMultiSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.ln_multi_select_done, "method 'onDoneMultiSelect'");
    lnMultiSelectDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View _view) {
        target.onDoneMultiSelect();
      }
    });
  }

  @Override
  public void unbind() {
    SearchProductActivity target = this.target;
    // Throws on a second call, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared before the listeners below are detached.
    target.mEtToolSearch = null;
    target.mRvProducts = null;
    target.mFastScroller = null;
    target.mIvBarCodeScanner = null;
    target.mEmptyView = null;
    target.mLnCategories = null;
    target.mCbMultiSelect = null;
    target.mViMultiSelect = null;
    target.mImvCategory = null;
    target.mTvMultiDone = null;
    target.mTvNoProduct = null;
    target.mIvAddProduct = null;
    target.mIvFilterProduct = null;

    // Each listener is removed before its view reference is dropped; no base unbind follows, since
    // this class has none.
    lnCategoriesView.setOnClickListener(null);
    lnCategoriesView = null;
    ((CompoundButton) cbMultiSelectView).setOnCheckedChangeListener(null);
    cbMultiSelectView = null;
    imvCategoryView.setOnClickListener(null);
    imvCategoryView = null;
    addProductView.setOnClickListener(null);
    addProductView = null;
    hrsCategoryView.setOnClickListener(null);
    hrsCategoryView = null;
    imgToolBackView.setOnClickListener(null);
    imgToolBackView = null;
    tvMultiSelectCancelView.setOnClickListener(null);
    tvMultiSelectCancelView = null;
    lnMultiSelectDoneView.setOnClickListener(null);
    lnMultiSelectDoneView = null;
  }
}
