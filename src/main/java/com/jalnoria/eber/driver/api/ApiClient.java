package com.jalnoria.eber.driver.api;

import android.content.Context;

import com.jalnoria.eber.driver.utils.AppLogger;
import com.zaincar.partner.R;

import e.d.c.f_2;

import i.a0;
import i.b0;
import i.c0;
import i.e0;
import i.f0;
import i.g0;
import i.z;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.u;
import k.z.b.k_2;

import org.json.JSONObject;

public class ApiClient {

    /**
     * An empty value means getBaseUrl falls back to the built-in default.
     */
    public static String baseUrl = "";
    private static f_2 gson;
    public static a0 anyMediaType = a0.g("placeholder/*");
    private static a0 formMediaType = a0.g("multipart/form-data");
    private static u retrofit = null;

    /**
     * Built once, lazily. The base URL is read only at that first build, so calling setBaseUrl
     * afterwards does not change the cached instance.
     */
    public static u getRetrofit() {
        if (retrofit == null) {
            c0.a builder = new c0().F();
            builder.d(60L, TimeUnit.SECONDS)
                    .K(50L, TimeUnit.SECONDS)
                    .L(50L, TimeUnit.SECONDS)
                    .a(new UserAgentInterceptor());
            c0 client = builder.b();
            u.b retrofitBuilder = new u.b();
            retrofitBuilder.f(client);
            retrofitBuilder.a(k_2.f());
            retrofitBuilder.a(k.z.a.a.f());
            retrofitBuilder.b(getBaseUrl());
            retrofit = retrofitBuilder.d();
        }
        return retrofit;
    }

    public static f_2 getGson() {
        if (gson == null) {
            gson = new f_2();
        }
        return gson;
    }

    public static String getBaseUrl() {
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
    public static f0 createJsonBody(JSONObject jsonParam) {
        return f0.d(jsonParam.toString(), formMediaType);
    }

    /**
     * <p>This Method used for provide file part body</p>
     *
     * @param context  pass {@link Context}
     * @param filePath path of file
     * @param key      key for body request
     * @return return part of body
     */
    public static b0.c_2 createFilePart(Context context, String filePath, String key) {
        File sourceFile = null;
        try {
            sourceFile = new File(filePath);
        } catch (NullPointerException e) {
            AppLogger.handleException("ApiClientJava", e);
        }
        f0 requestFile = f0.c(sourceFile, anyMediaType);
        // Every file part is named with the app_name string, not with the file's own name.
        return b0.c_2.b(key, context.getResources().getString(R.string.app_name), requestFile);
    }

    /**
     * <p>This Method used for provide text part body</p>
     *
     * @param textCont pass text content
     * @return return  body
     */
    public static f0 createTextBody(Object textCont) {
        // String.valueOf turns a null argument into the text "null" rather than failing.
        return f0.d(String.valueOf(textCont), formMediaType);
    }

    public static void setBaseUrl(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
    }

    private static class UserAgentInterceptor implements z {
        @Override
        public g0 a(z.a chain) {
            e0.a requestBuilder = chain.b().i();
            // Added to every request made through the shared client.
            requestBuilder.a("user-agent", "ExampleDriverAndroid");
            return chain.a(requestBuilder.b());
        }
    }
}
