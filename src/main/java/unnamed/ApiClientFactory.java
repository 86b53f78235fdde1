package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Authentication;
import net.teltaza.kiotviet.touch.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the clients of the shop's server. The server's address is the setting server_url; every request carries the
 * shop (Retailer header) and, once signed in, the session's bearer token.
 */
public final class ApiClientFactory {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The server's client that a screen made last (Util.createApiService). */
    public static AppApi apiService;

    private ApiClientFactory() {
    }

    public static AppApi getApiService() {
        return apiService;
    }

    /** As createRetrofit, with the JSON filters that leave properties out of the bodies sent. */
    public static Retrofit createRetrofitWithFilter(Context context, boolean upload, SimpleFilterProvider filters) {
        return createRetrofit(context, upload, MAPPER.copy().setFilterProvider(filters));
    }

    /**
     * @param upload true for calls that send files or large bodies, which get longer timeouts
     */
    public static Retrofit createRetrofit(Context context, boolean upload) {
        return createRetrofit(context, upload, MAPPER);
    }

    private static Retrofit createRetrofit(Context context, boolean upload, ObjectMapper mapper) {
        Context app = context.getApplicationContext();
        int timeout = upload ? 120 : 30;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    String retailer = SessionManager.getRetailerCode(app);
                    if (retailer != null && chain.request().header("Retailer") == null) {
                        request.header("Retailer", retailer);
                    }
                    Authentication auth = SessionManager.getAuthentication(app);
                    if (auth != null && auth.getBearerToken() != null && chain.request().header("Authorization") == null) {
                        request.header("Authorization", "Bearer " + auth.getBearerToken());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(app.getString(R.string.server_url))
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                // callbacks on the main thread, where they touch views
                .callbackExecutor(ContextCompat.getMainExecutor(app))
                .build();
    }
}
