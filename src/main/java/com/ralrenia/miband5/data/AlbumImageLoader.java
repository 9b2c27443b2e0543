/*
 * Fetches the album-image list for one image id from a REST endpoint and hands it to a
 * caller-supplied ResultCallback. load checks its inputs, stores the callback in the static field,
 * builds a Retrofit service on the shared OkHttpClient and enqueues one GET. Retrofit's onResponse
 * or onFailure then goes through deliverResult or deliverError, both of which read that static
 * field. Each failure becomes an Exception whose message starts with "Call failed:"; it is logged
 * and then passed to onError.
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
import retrofit2.http.Path;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlbumImageLoader {
    private static final Gson gson;
    private static final OkHttpClient.Builder clientBuilder;
    private static final OkHttpClient client;
    /**
     * Set by each load, and set again to a load's own callback when its response arrives on the
     * main thread, so overlapping loads each report to their own caller.
     */
    private static ResultCallback<List<Album>, Exception> callback;

    interface AlbumImageApi {
        /**
         * Retrofit URL-encodes idImage into the path, and a null id makes Retrofit throw when the
         * call is created, before anything is enqueued.
         */
        @GET("album_image_of_album/{id_image}")
        Call<List<Album>> fetch(
                @Path("id_image") String idImage);
    }

    static {
        // Lenient mode lets Gson accept slightly malformed JSON instead of failing the whole
        // response.
        gson = new GsonBuilder().setLenient().create();
        // A zero value disables OkHttp's connect, read and write timeouts, so a stalled request
        // waits indefinitely rather than ending in onFailure; no HTTP cache is kept.
        clientBuilder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    /**
     * Each load builds a new Retrofit instance, but all of them share the one client; Retrofit
     * rejects a base URL whose path does not end with '/'.
     */
    private static AlbumImageApi buildService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(AlbumImageApi.class);
    }

    /**
     * A null callback or an apiUrl that StringHelper reports as empty ends the method with no
     * request and no callback, so the caller gets no signal either way.
     */
    public static void load(String apiUrl, String idImage, ResultCallback<List<Album>, Exception> callback) {
        if (callback == null)
            return;
        if (!StringHelper.getInstance().isNotEmpty(apiUrl)) {
            return;
        }
        AlbumImageLoader.callback = callback;

        final String base = StringHelper.getInstance().resolve(apiUrl);
        AlbumImageApi service = buildService(base);

        Call<List<Album>> call = service.fetch(idImage);
        call.enqueue(new Callback<List<Album>>() {

            @Override
            public void onResponse(Call<List<Album>> call, Response<List<Album>> response) {
                AlbumImageLoader.callback = callback;
                // A successful response with no body, such as a 204, still reaches onSuccess,
                // carrying null.
                if (response.isSuccessful())
                    deliverResult(response.body());
                else {
                    String message;
                    // Uses the status code when the reason phrase is empty, for example "Call
                    // failed:404".
                    if (StringHelper.getInstance().isNotEmpty(response.message()))
                        message = "Call failed:" + response.message();
                    else
                        message = "Call failed:" + response.code();

                    deliverError(new Exception(message));
                }
            }

            @Override
            public void onFailure(Call<List<Album>> call, Throwable t) {
                AlbumImageLoader.callback = callback;
                String messageError = "Call failed:";
                // Only the cause's message is used, not t's own, so an exception without a cause
                // yields "Call failed:Call failed".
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
