package net.teltaza.kiotviet.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.cardtek.softpos.R;

import butterknife.internal.Utils;

/**
 * Assigns the toolbar, list and swipe container of ProductAttributesActivity. The toolbar id comes
 * from a different R class than the other two, so both resource sets must define their ids.
 */
public class ProductAttributesActivity_ViewBinding implements Unbinder {
  public ProductAttributesActivity target;

  public ProductAttributesActivity_ViewBinding(ProductAttributesActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.castView(Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRvProductAttr = Utils.castView(Utils.findRequiredView(source, net.teltaza.kiotviet.touch.R.id.rv_items, "field 'mRvProductAttr'"), net.teltaza.kiotviet.touch.R.id.rv_items, "field 'mRvProductAttr'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.castView(Utils.findRequiredView(source, net.teltaza.kiotviet.touch.R.id.swipe_container, "field 'mSwipeRefreshLayout'"), net.teltaza.kiotviet.touch.R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ProductAttributesActivity target = this.target;
    // Unbinding twice throws: the first call clears target, so the bound views are released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRvProductAttr = null;
    target.mSwipeRefreshLayout = null;
  }
}
