/*
 * Binds the pickup address screen's toolbar, search field, count label and list to fields of a
 * SelectPickupAddressActivity, failing with IllegalStateException when a required id is missing.
 * No listeners are attached here, so unbind only clears those four fields.
 */
package net.teltaza.kiotviet.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cardtek.softpos.R;

import butterknife.internal.Utils;

public class SelectPickupAddressActivity_ViewBinding implements Unbinder {
  public SelectPickupAddressActivity target;

  public SelectPickupAddressActivity_ViewBinding(SelectPickupAddressActivity target, View source) {
    this.target = target;

    // The toolbar id comes from a different resource class than the other three ids.
    target.mToolbar = Utils.findRequiredViewAsType(Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.edtToolSearch = Utils.findRequiredViewAsType(Utils.findRequiredView(source, net.teltaza.kiotviet.touch.R.id.edt_tool_search, "field 'edtToolSearch'"), net.teltaza.kiotviet.touch.R.id.edt_tool_search, "field 'edtToolSearch'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(Utils.findRequiredView(source, net.teltaza.kiotviet.touch.R.id.tv_count, "field 'tvCount'"), net.teltaza.kiotviet.touch.R.id.tv_count, "field 'tvCount'", TextView.class);
    target.rvItems = Utils.findRequiredViewAsType(Utils.findRequiredView(source, net.teltaza.kiotviet.touch.R.id.rv_items, "field 'rvItems'"), net.teltaza.kiotviet.touch.R.id.rv_items, "field 'rvItems'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectPickupAddressActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.edtToolSearch = null;
    target.tvCount = null;
    target.rvItems = null;
  }
}
