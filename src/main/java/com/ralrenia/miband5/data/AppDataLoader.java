/*
 * Fetches a JSON list of AppInfo records from a base URL read from Firebase Remote Config and
 * reports it through a ResultCallback. load stores the callback in the static field, reads the
 * config key, builds a Retrofit service on the shared OkHttpClient and enqueues a GET for
 * json_data_app.json. onResponse and onFailure reset the field to this call's callback and then go
 * through deliverResult or deliverError. Failures are logged and passed on as an Exception
 * beginning "Call failed:".
 */
package com.ralrenia.miband5.data;

import album.AppInfo;
import app.skin.AppLogger;
import app.skin.StringHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import listener.ResultCallback;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppDataLoader {
    private static final Gson gson;
    private static final OkHttpClient.Builder clientBuilder;
    private static final OkHttpClient client;
    /**
     * Set by each load, and set again to a load's own callback when its response arrives on the
     * main thread, so overlapping loads each report to their own caller.
     */
    private static ResultCallback<List<AppInfo>, Exception> callback;

    interface AppDataApi {
        /**
         * The path is relative, so it is resolved against the base URL taken from remote config.
         */
        @GET("json_data_app.json")
        Call<List<AppInfo>> fetch();
    }

    static {
        // Lenient Gson parses JSON that is not strictly well formed.
        gson = new GsonBuilder().setLenient().create();
        // Zero means no timeout for connect, read or write in OkHttp, and the client keeps no
        // cache.
        clientBuilder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    /**
     * A new Retrofit is built per load over the shared client; a base URL whose path lacks a
     * trailing '/' makes Retrofit throw.
     */
    private static AppDataApi buildService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(AppDataApi.class);
    }

    /**
     * Only a null callback stops the load; the URL is not checked for emptiness here.
     */
    public static void load(ResultCallback<List<AppInfo>, Exception> callback) {
        if (callback == null)
            return;
        AppDataLoader.callback = callback;

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Reads the value as currently activated in Remote Config, so a load before any fetch and
        // activate uses the default or static value.
        String keyUrl = firebaseRemoteConfig.getString("json_data_app_v1");

        // If the resolved string is not a usable base URL, Retrofit.Builder.baseUrl throws out of
        // load; the static callback has already been replaced by then.
        final String base = StringHelper.getInstance().resolve(keyUrl);
        AppDataApi service = buildService(base);

        Call<List<AppInfo>> call = service.fetch();
        call.enqueue(new Callback<List<AppInfo>>() {

            @Override
            public void onResponse(Call<List<AppInfo>> call, Response<List<AppInfo>> response) {
                AppDataLoader.callback = callback;
                // A 2xx response that has no body reaches onSuccess as null.
                if (response.isSuccessful())
                    deliverResult(response.body());
                else {
                    String message;
                    // The status code stands in for a missing reason phrase, as in "Call
                    // failed:404".
                    if (StringHelper.getInstance().isNotEmpty(response.message()))
                        message = "Call failed:" + response.message();
                    else
                        message = "Call failed:" + response.code();

                    deliverError(new Exception(message));
                }
            }

            @Override
            public void onFailure(Call<List<AppInfo>> call, Throwable t) {
                AppDataLoader.callback = callback;
                String messageError = "Call failed:";
                // The message comes from t's cause only; with no cause the result is "Call
                // failed:Call failed".
                if (t.getCause() != null && StringHelper.getInstance().isNotEmpty(t.getCause().getMessage()))
                    messageError += t.getCause().getMessage();
                else
                    messageError += "Call failed";

                deliverError(new Exception(messageError));
            }
        });
    }

    private static void deliverError(Exception exception) {
        if (exception == null)
            return;

        AppLogger.getInstance().log(exception.getMessage());

        if (callback != null)
            callback.onError(exception);
    }

    private static void deliverResult(List<AppInfo> result) {
        if (callback != null)
            callback.onSuccess(result);
    }
}
