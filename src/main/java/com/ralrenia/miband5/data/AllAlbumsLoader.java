/*
 * Downloads the full list of albums from the all_album endpoint and passes it to a ResultCallback.
 * load rejects a null callback or an empty URL, stores the callback statically, creates a Retrofit
 * service over the one shared OkHttpClient and enqueues a GET with no parameters. The response
 * arrives through onResponse or onFailure, which point the static field back at this call's
 * callback and then go through deliverResult or deliverError. Any failure is logged and reported
 * as an Exception prefixed "Call failed:".
 */
package com.ralrenia.miband5.data;

import album.Album;
import app.skin.AppLogger;
import app.skin.StringHelper;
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

public class AllAlbumsLoader {
    private static final Gson gson;
    private static final OkHttpClient.Builder clientBuilder;
    private static final OkHttpClient client;
    /**
     * Set by each load, and set again to a load's own callback when its response arrives on the
     * main thread, so overlapping loads each report to their own caller.
     */
    private static ResultCallback<List<Album>, Exception> callback;

    interface AllAlbumsApi {
        @GET("all_album")
        Call<List<Album>> fetch();
    }

    static {
        // Lenient Gson accepts loosely formed JSON instead of throwing on it.
        gson = new GsonBuilder().setLenient().create();
        // A zero duration means OkHttp applies no connect, read or write timeout; no disk cache is
        // used.
        clientBuilder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    /**
     * Each call gets its own Retrofit over the shared client; Retrofit throws if the base URL path
     * does not end in '/'.
     */
    private static AllAlbumsApi buildService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(AllAlbumsApi.class);
    }

    /**
     * Nothing happens, and the callback is never invoked, when callback is null or apiUrl is
     * reported empty.
     */
    public static void load(String apiUrl, ResultCallback<List<Album>, Exception> callback) {
        if (callback == null)
            return;
        if (!StringHelper.getInstance().isNotEmpty(apiUrl)) {
            return;
        }
        AllAlbumsLoader.callback = callback;

        final String base = StringHelper.getInstance().resolve(apiUrl);
        AllAlbumsApi service = buildService(base);

        Call<List<Album>> call = service.fetch();
        call.enqueue(new Callback<List<Album>>() {

            @Override
            public void onResponse(Call<List<Album>> call, Response<List<Album>> response) {
                AllAlbumsLoader.callback = callback;
                // A 2xx response without a body is delivered to onSuccess as null.
                if (response.isSuccessful())
                    deliverResult(response.body());
                else {
                    String message;
                    // Without a reason phrase the status code is used instead, e.g. "Call
                    // failed:502".
                    if (StringHelper.getInstance().isNotEmpty(response.message()))
                        message = "Call failed:" + response.message();
                    else
                        message = "Call failed:" + response.code();

                    deliverError(new Exception(message));
                }
            }

            @Override
            public void onFailure(Call<List<Album>> call, Throwable t) {
                AllAlbumsLoader.callback = callback;
                String messageError = "Call failed:";
                // Only t's cause supplies the message; a cause-less failure produces "Call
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

    private static void deliverResult(List<Album> result) {
        if (callback != null)
            callback.onSuccess(result);
    }
}
