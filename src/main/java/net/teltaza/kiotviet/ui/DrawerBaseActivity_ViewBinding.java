package net.teltaza.kiotviet.ui;

import android.view.View;

import net.teltaza.kiotviet.touch.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the navigation drawer's entries to DrawerBaseActivity.onNavigationItemClick.
 */
public class DrawerBaseActivity_ViewBinding implements Unbinder {
  public DrawerBaseActivity target;

  public View[] navigationViews;

  public DrawerBaseActivity_ViewBinding(DrawerBaseActivity target, View source) {
    this.target = target;
    navigationViews = new View[] {
        Utils.findRequiredView(source, R.id.nav_sale, "method 'onNavigationItemClick'"),
        Utils.findRequiredView(source, R.id.nav_history, "method 'onNavigationItemClick'"),
        Utils.findRequiredView(source, R.id.nav_payment, "method 'onNavigationItemClick'"),
        Utils.findRequiredView(source, R.id.nav_settings, "method 'onNavigationItemClick'"),
        Utils.findRequiredView(source, R.id.nav_logout, "method 'onNavigationItemClick'")
    };
    for (View view : navigationViews) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View _view) {
          target.onNavigationItemClick(_view);
        }
      });
    }
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
    for (View view : navigationViews) {
      view.setOnClickListener(null);
    }
    navigationViews = null;
  }
}
