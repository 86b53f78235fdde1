package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.LoginActivity;

import java.lang.annotation.Annotation;

import androidx.appcompat.app.AlertDialog;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A server call of a list: told once whether it succeeded; a refused session goes to the login, a refused right and
 * the server's error message are shown.
 */
public abstract class RetrofitCallback<T> extends BaseApiCallback<T> {

    public final Context callbackContext;

    public RetrofitCallback(Context context, Retrofit retrofit) {
        super(context, retrofit);
        this.callbackContext = context;
    }

    /** The call is over. */
    public void onFinished(boolean succeeded) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        super.onFailure(call, t);
        if (!call.isCanceled()) onFinished(false);
    }

    @Override
    public void onNetworkError() {
        Toast.makeText(callbackContext, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestFailed(Call<T> call, Throwable t) {
        Toast.makeText(callbackContext, R.string.err_msg_get_data, Toast.LENGTH_LONG).show();
    }

    /** The session has ended (401): the login, alone in a new task. */
    public void onUnauthorized() {
        Toast.makeText(callbackContext, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
        callbackContext.startActivity(new Intent(callbackContext, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The user may not do this (403). */
    public void onForbidden() {
        Toast.makeText(callbackContext, R.string.msg_no_permission, Toast.LENGTH_LONG).show();
    }

    /** The server's message of a refused call, in a dialog. */
    public void handleErrorBody(Response<T> response) {
        String message = callbackContext.getString(R.string.err_msg_get_data);
        try {
            AppResponse<?> body = (AppResponse<?>) retrofit.responseBodyConverter(AppResponse.class, new Annotation[0])
                    .convert(response.errorBody());
            if (body != null && body.getResponseStatus() != null && body.getResponseStatus().getMessage() != null) {
                message = body.getResponseStatus().getMessage();
            }
        } catch (Exception e) {
            // not the server's error body: the general message stays
        }
        new AlertDialog.Builder(callbackContext).setTitle(R.string.title_err_get_data).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }
}
