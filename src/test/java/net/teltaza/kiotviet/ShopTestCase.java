package net.teltaza.kiotviet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.teltaza.kiotviet.service.GetBranchValueService2;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.LoginActivity;
import net.teltaza.kiotviet.ui.SaleFirstActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import server.ShopServer;

/**
 * Runs the app against the server stand-in on the port of the app's server setting, with an empty local store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    protected Application app;
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        server = ShopServer.start(URI.create(app.getString(R.string.server_url)).getPort());
    }

    @After
    public void stopServer() {
        // runs what the test left queued, such as ButterKnife's re-enabling of clicks after the last one
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds: the server's replies come back on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user's tap: the click, then what it queued (ButterKnife takes one click a frame). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the login form and taps the button. */
    public static LoginActivity login(String retailer, String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_retailer)).setText(retailer);
        ((EditText) activity.findViewById(R.id.edt_username)).setText(user);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        tap(activity.findViewById(R.id.btn_login));
        return activity;
    }

    /** Runs the branch data sync that the app started, as Android runs a started service. */
    public void runStartedSync() {
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GetBranchValueService2.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as the seed's admin, syncs the branch data and opens the screen the login opens. */
    public SaleFirstActivity signIn() {
        Activity login = login("shopdemo", "admin", "123456");
        runStartedSync();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(SaleFirstActivity.class, next).setup().get();
    }
}
