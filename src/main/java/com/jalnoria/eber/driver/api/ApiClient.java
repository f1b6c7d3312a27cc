/*
 * Builds one shared Retrofit instance for the app's network calls, plus helpers that wrap JSON,
 * text and file content as OkHttp request bodies. getRetrofit creates the OkHttp client and
 * Retrofit on its first call and reuses them after that. The base URL is read only at that moment,
 * so setBaseUrl must run before the first getRetrofit call to take effect. Every request passes
 * through UserAgentInterceptor, and callbacks of enqueued calls are posted to the main looper.
 */
package com.jalnoria.eber.driver.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnoria.eber.driver.utils.AppLogger;
import com.zaincar.partner.R;

import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import org.json.JSONObject;

public class ApiClient {

    /**
     * Empty means getBaseUrl falls back to its built-in default.
     */
    public static String baseUrl = "";
    private static Gson gson;
    /**
     * Content type given to every file part built by createFilePart.
     */
    public static MediaType anyMediaType = MediaType.get("placeholder/*");
    private static MediaType formMediaType = MediaType.get("multipart/form-data");
    private static MediaType jsonMediaType = MediaType.get("application/json");
    /**
     * Cached after the first getRetrofit call and never reset in this class.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            // Connecting may take up to 60 seconds, and reads and writes up to 50 seconds each.
            builder.connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(50L, TimeUnit.SECONDS)
                    .writeTimeout(50L, TimeUnit.SECONDS)
                    .addInterceptor(new UserAgentInterceptor());
            OkHttpClient client = builder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(client);
            // Retrofit asks converters in the order they were added, so strings and primitives go
            // to the scalars converter and other types fall through to Gson.
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            retrofitBuilder.baseUrl(getBaseUrl());
            // Answers reach the callbacks on the main thread, whatever platform Retrofit detects.
            retrofitBuilder.callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Posting to the main looper lets callback code touch views directly.
                    new Handler(Looper.getMainLooper()).post(command);
                }
            });
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }

    /**
     * Created on first use with default Gson settings and shared after that.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String getBaseUrl() {
        // Any non-empty value from setBaseUrl wins over the default. Retrofit rejects a base URL
        // whose path does not end in a slash, so a value set here needs one.
        if (!baseUrl.equals("")) {
            return baseUrl;
        }
        return "https://backend.example/";
    }

    /**
     * <p>This Method used for create basic request-body</p>
     *
     * @param jsonParam json param
     * @return return RequestBody
     */
    public static RequestBody createJsonBody(JSONObject jsonParam) {
        // The whole JSONObject is serialized with toString and sent as application/json.
        return RequestBody.create(jsonMediaType, jsonParam.toString());
    }

    /**
     * <p>This Method used for provide file part body</p>
     *
     * @param context  pass {@link Context}
     * @param filePath path of file
     * @param key      key for body request
     * @return return part of body
     */
    public static MultipartBody.Part createFilePart(Context context, String filePath, String key) {
        File sourceFile = null;
        try {
            sourceFile = new File(filePath);
        } catch (NullPointerException e) {
            AppLogger.handleException("ApiClientJava", e);
        }
        RequestBody requestFile = RequestBody.create(anyMediaType, sourceFile);
        // The part's file name is the app name string resource, not the name of the file on disk.
        // The form field name is key.
        return MultipartBody.Part.createFormData(key, context.getResources().getString(R.string.app_name), requestFile);
    }

    /**
     * <p>This Method used for provide text part body</p>
     *
     * @param textCont pass text content
     * @return return  body
     */
    public static RequestBody createTextBody(Object textCont) {
        // String.valueOf turns any value into text, so a null argument is sent as the four
        // characters null.
        return RequestBody.create(formMediaType, String.valueOf(textCont));
    }

    /**
     * Has no effect on a Retrofit instance that getRetrofit has already built.
     */
    public static void setBaseUrl(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
    }

    private static class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // addHeader appends rather than replaces, so a request that already carries a
            // user-agent ends up with both values.
            requestBuilder.addHeader("user-agent", "ExampleDriverAndroid");
            return chain.proceed(requestBuilder.build());
        }
    }
}
