/*
 * Signs the user in on a worker thread and hands the result back to the main thread. onClickLogin
 * checks the fields, then runs signIn off the main thread, because each API call there blocks on
 * execute. Either an error message or null comes back to onSignedIn on the main looper. On
 * success, GetBranchValueService2 syncs the branch data, and syncCallback drives the shared
 * progress dialog until the sale screen opens.
 */
package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.Authentication;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.CurrentSession;
import net.teltaza.kiotviet.io.model.Login;
import net.teltaza.kiotviet.io.model.Retailer;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.receiver.BranchValueReceiver;
import net.teltaza.kiotviet.service.GetBranchValueService2;
import net.teltaza.kiotviet.touch.R;

import java.io.IOException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import retrofit2.Response;
import unnamed.ApiClientFactory;
import unnamed.SessionManager;

/**
 * Signs in to the shop: the login, then the session (user, privileges, branch, shop and its settings), then the branch
 * data sync, then the sale screen.
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.edt_retailer)
    EditText mEdtRetailer;
    @BindView(R.id.edt_username)
    EditText mEdtUserName;
    @BindView(R.id.edt_password)
    EditText mEdtPassword;

    /**
     * Shown from the login click until the sync ends or an error appears.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Prefills the retailer code saved by an earlier sign-in.
        mEdtRetailer.setText(SessionManager.getRetailerCode(this));
        progressDialog = new ProgressDialog(this);
        // Cannot be cancelled, so it cannot be dismissed while sign-in is running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading_data));
    }

    @OnClick(R.id.btn_login)
    void onClickLogin() {
        // Fields are checked in order (retailer, user name, password), and only the first empty
        // one is flagged; text that is only spaces counts as empty.
        EditText empty = firstEmpty(mEdtRetailer, mEdtUserName, mEdtPassword);
        if (empty != null) {
            empty.setError(getString(R.string.error_field_required));
            empty.requestFocus();
            return;
        }
        String retailer = mEdtRetailer.getText().toString().trim();
        Login login = new Login();
        login.setUserName(mEdtUserName.getText().toString().trim());
        // The password is sent untrimmed, unlike the other two fields.
        login.setPassword(mEdtPassword.getText().toString());
        progressDialog.show();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String error;
            try {
                error = signIn(retailer, login);
            } catch (IOException e) {
                error = getString(R.string.err_msg_connection);
            }
            // Copied to an effectively final variable so the posted lambda can use it.
            String message = error;
            main.post(() -> onSignedIn(message));
        }).start();
    }

    private static EditText firstEmpty(EditText... fields) {
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) return field;
        }
        return null;
    }

    /** Runs the login and the session calls; returns the server's message when it refuses, else null. */
    private String signIn(String retailer, Login login) throws IOException {
        AppApi api = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        Response<Authentication> auth = api.login(retailer, login).execute();
        // A refused login returns the server's message and makes no session calls.
        if (!auth.isSuccessful() || auth.body() == null) return errorMessage(auth);
        // The authentication is saved before the four session calls run.
        SessionManager.saveAuthentication(this, retailer, auth.body());
        CurrentSession session = body(api.getCurrentSession().execute());
        Branch branch = body(api.getCurrentBranch().execute());
        Retailer shop = body(api.getRetailerInfo(null).execute());
        RetailerSettings settings = body(api.getRetailerSettings(null).execute());
        // The worker thread opens its own Realm, and try-with-resources closes it.
        try (Realm realm = Realm.getDefaultInstance()) {
            SessionManager.saveSession(this, realm, session.getPrivilege(), branch, shop, settings);
        }
        return null;
    }

    private static <T> T body(Response<T> response) throws IOException {
        // Example: a 500 reply throws IOException("HTTP 500").
        if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
        return response.body();
    }

    private String errorMessage(Response<?> response) throws IOException {
        if (response.errorBody() != null) {
            // Reads the error body as an AppResponse; when it has no status message, the generic
            // connection message is used, and a parse failure propagates as IOException to the
            // same message.
            AppResponse<?> error = ApiClientFactory.MAPPER.readValue(response.errorBody().string(), AppResponse.class);
            if (error.getResponseStatus() != null && error.getResponseStatus().getMessage() != null) {
                return error.getResponseStatus().getMessage();
            }
        }
        return getString(R.string.err_msg_connection);
    }

    private void onSignedIn(String error) {
        // The result may arrive after the screen has finished, and then it is dropped.
        if (isFinishing()) return;
        if (error != null) {
            progressDialog.dismiss();
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog stays open, since the sync continues the same wait.
        GetBranchValueService2.start(this, syncCallback);
    }

    final BranchValueReceiver.Callback syncCallback = new BranchValueReceiver.Callback() {
        @Override
        public void onStart() {
            progressDialog.setMessage(getString(R.string.loading_get_products_big_size));
        }

        @Override
        public void onShow() {
            progressDialog.show();
        }

        @Override
        public void onResult(int status, Bundle data) {
            // A sync error is reported, but the sale screen still opens.
            if (data.getInt("CB_ERROR") != 0) {
                Toast.makeText(LoginActivity.this, R.string.err_msg_get_data, Toast.LENGTH_LONG).show();
            }
            startActivity(new Intent(LoginActivity.this, SaleFirstActivity.class));
            finish();
        }

        @Override
        public void onError() {
            // Only shows the message; the screen stays open.
            Toast.makeText(LoginActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onDismiss() {
            progressDialog.dismiss();
        }
    };
}
