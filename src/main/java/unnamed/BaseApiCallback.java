package unnamed;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's callback of a server call. It ends every call that was not cancelled with {@link #onFinish()}, then hands on: a 401 (the session
 * has ended) to {@link #onSessionExpired()}, a successful reply with a body to {@link #onSuccess}, a call that
 * reached no server (not a reply that could not be read) to {@link #onNetworkError()} and any other failure to {@link #onRequestFailed}. Subclasses that
 * override {@code onResponse} or {@code onFailure} call super first.
 */
public abstract class BaseApiCallback<T> implements Callback<T> {

    protected final Context context;
    protected final Retrofit retrofit;

    public BaseApiCallback(Context context) {
        this(context, null);
    }

    public BaseApiCallback(Context context, Retrofit retrofit) {
        this.context = context;
        this.retrofit = retrofit;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onFinish();
        if (response.code() == 401) {
            onSessionExpired();
        } else if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body(), call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // a call cancelled by its screen (closing, or starting a newer one) hands on nothing
        if (call.isCanceled()) return;
        onFinish();
        if (t instanceof IOException && !(t instanceof JsonProcessingException)) {
            onNetworkError();
        } else {
            onRequestFailed(call, t);
        }
    }

    /** The call is over, whatever its outcome: progress goes away. */
    public void onFinish() {
    }

    public void onSuccess(T body, Call<T> call, Response<T> response) {
    }

    /** The server refused the session (401). */
    public void onSessionExpired() {
    }

    /** The call reached no server. */
    public void onNetworkError() {
    }

    public void onRequestFailed(Call<T> call, Throwable t) {
    }
}
