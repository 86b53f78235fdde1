/*
 * Drives LoginActivity through ShopTestCase.login against the test server and checks what each
 * outcome leaves behind. On success that is SessionManager's state, the next started activity and
 * the Realm filled by the sync that runStartedSync runs. On failure it is field errors, the
 * progress dialog and toasts. A stopped server and a wrong password each end in a toast and no
 * session.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import unnamed.SessionManager;

public class LoginActivityTest extends ShopTestCase {

    @Test
    public void rightPasswordSyncsTheBranchAndOpensTheSaleScreen() {
        LoginActivity activity = login("shopdemo", "admin", "123456");
        // The sync that the login started must run before the sale screen intent and the synced
        // data exist.
        runStartedSync();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaleFirstActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(SessionManager.isLoggedIn(app));
        // The session lands on branch 1.
        assertEquals(1, SessionManager.getBranchId(app));
        try (Realm realm = Realm.getDefaultInstance()) {
            // 8 products and 5 other units of them
            assertEquals(13, realm.where(Product.class).count());
            // Products are looked up by their codes, and SP000006 must carry the synced name.
            assertEquals("Gạo ST25 túi 5kg", realm.where(Product.class).equalTo("code", "SP000006").findFirst().getName());
            assertNotNull(SessionManager.getPrivilege(realm));
        }
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() {
        LoginActivity activity = login("shopdemo", "admin", "");
        // Idling the main looper lets the form's validation run before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.edt_password)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.edt_username)).getError());
        // The empty field stops the request, so the progress dialog never shows and no
        // authentication is stored.
        assertFalse(activity.progressDialog.isShowing());
        assertNull(SessionManager.getAuthentication(app));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity activity = login("shopdemo", "admin", "654321");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The toast repeats the server's own error text, not an app string.
        assertEquals("Tên đăng nhập hoặc mật khẩu không đúng", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.isLoggedIn(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noServerShowsTheConnectionError() {
        // With the server stopped, the request fails and the app's connection error string is
        // shown instead.
        server.stop();
        LoginActivity activity = login("shopdemo", "admin", "123456");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.err_msg_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.isLoggedIn(app));
    }
}
