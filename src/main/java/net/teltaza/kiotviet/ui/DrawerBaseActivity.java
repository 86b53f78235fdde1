package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivity;
import net.teltaza.kiotviet.touch.R;

import butterknife.ButterKnife;
import io.realm.Realm;
import unnamed.SessionManager;

/**
 * A top-level screen with the navigation drawer. Subclasses set navigationId and their layout in init(); a screen
 * opened without a session goes to the login instead, and then has isSetUp set so that its onCreate stops.
 */
public class DrawerBaseActivity extends BaseActivity {

    public static final int NAV_SALE = 1;
    public static final int NAV_HISTORY = 2;

    public int navigationId;
    public boolean isSetUp;
    public Realm realm;
    public DrawerHelper drawerHelper;
    public ProgressDialog progressDialog;
    /** The context the screen was attached to, for screens that keep it. */
    public Context baseContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SessionManager.isLoggedIn(this)) {
            isSetUp = true;
            startActivity(new Intent(this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        realm = Realm.getDefaultInstance();
        progressDialog = new ProgressDialog(this);
        init();
        ButterKnife.bind(this);
        drawerHelper = new DrawerHelper(this);
    }

    /** Sets navigationId and the screen's layout. */
    public void init() {
    }

    public Context getActivityContext() {
        return this;
    }

    /** Ends the screen's loading indicators. */
    public void stopLoading() {
        progressDialog.cancel();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_drawer);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
    }

    public void onNavigationItemClick(View item) {
        drawerHelper.getDrawerLayout().closeDrawer(GravityCompat.START);
        int id = item.getId();
        if (id == R.id.nav_logout) {
            SessionManager.logout(this);
            startActivity(new Intent(this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else if (id == R.id.nav_sale && navigationId != NAV_SALE) {
            startActivity(new Intent(this, SaleFirstActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.nav_history && navigationId != NAV_HISTORY) {
            startActivity(new Intent(this, HistoryInvoiceActivity.class));
        } else if (id == R.id.nav_payment) {
            startActivity(new Intent(this, PaymentCreateActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsTabletActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        if (realm != null) realm.close();
        super.onDestroy();
    }

    /** The drawer of a screen, opened by the toolbar's home button. */
    public static class DrawerHelper {
        private final DrawerLayout drawerLayout;

        public DrawerHelper(DrawerBaseActivity activity) {
            drawerLayout = activity.findViewById(R.id.drawer_layout);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                activity.setSupportActionBar(toolbar);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                        R.string.open_drawer, R.string.close_drawer);
                drawerLayout.addDrawerListener(toggle);
                toggle.syncState();
            }
        }

        public DrawerLayout getDrawerLayout() {
            return drawerLayout;
        }
    }
}
