package net.teltaza.kiotviet.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.cardtek.softpos.R;

import butterknife.internal.Utils;

/**
 * Holds the toolbar and wrapper views bound into ProductAttributeSearchActivity until unbind
 * clears them.
 */
public class ProductAttributeSearchActivity_ViewBinding implements Unbinder {
  public ProductAttributeSearchActivity target;

  public ProductAttributeSearchActivity_ViewBinding(ProductAttributeSearchActivity target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.castView(Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLnWrap = Utils.castView(Utils.findRequiredView(source, net.teltaza.kiotviet.touch.R.id.ln_wrap, "field 'mLnWrap'"), net.teltaza.kiotviet.touch.R.id.ln_wrap, "field 'mLnWrap'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ProductAttributeSearchActivity target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mLnWrap = null;
  }
}
