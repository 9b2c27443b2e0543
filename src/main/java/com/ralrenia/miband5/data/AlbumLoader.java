/*
 * Loads one page of an album, decoded as an AlbumResponse, and reports it through a
 * ResultCallback. load validates the callback and URL, stores the callback in the static field,
 * creates a Retrofit service over the single shared OkHttpClient and enqueues the GET. The
 * asynchronous response comes back through onResponse or onFailure, which reset the field to this
 * load's callback before deliverResult or deliverError read it. Failures are logged and reported
 * as an Exception prefixed "Call failed:".
 */
package com.ralrenia.miband5.data;

import app.skin.AppLogger;
import app.skin.StringHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import listener.ResultCallback;
import model.AlbumResponse;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.concurrent.TimeUnit;

public class AlbumLoader {
    private static final Gson gson;
    private static final OkHttpClient.Builder clientBuilder;
    private static final OkHttpClient client;
    /**
     * Set by each load, and set again to a load's own callback when its response arrives on the
     * main thread, so overlapping loads each report to their own caller.
     */
    private static ResultCallback<AlbumResponse, Exception> callback;

    interface AlbumApi {
        /**
         * idAlbum is URL-encoded into the path and must not be null, or Retrofit throws while
         * building the call; both query values are ints, so they are always sent.
         */
        @GET("album/{id_album}")
        Call<AlbumResponse> fetch(
                @Path("id_album") String idAlbum,
                @Query("page") int page,
                @Query("is_first") int isFirst);
    }

    static {
        // Lenient Gson tolerates minor JSON syntax problems in the response body.
        gson = new GsonBuilder().setLenient().create();
        // Zero timeouts mean no limit on connecting, reading or writing, and cache(null) turns off
        // response caching for this client.
        clientBuilder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    /**
     * Builds a fresh Retrofit per request on top of the static client; the base URL must end with
     * '/' or Retrofit throws.
     */
    private static AlbumApi buildService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(AlbumApi.class);
    }

    /**
     * Silently does nothing when callback is null or apiUrl is reported empty; the caller then
     * never hears back.
     */
    public static void load(String apiUrl, String idAlbum, int page, ResultCallback<AlbumResponse, Exception> callback) {
        if (callback == null)
            return;
        if (!StringHelper.getInstance().isNotEmpty(apiUrl)) {
            return;
        }
        AlbumLoader.callback = callback;

        final String base = StringHelper.getInstance().resolve(apiUrl);
        AlbumApi service = buildService(base);

        // page is passed through unchanged while is_first is always sent as 0, giving for example
        // "album/7?page=2&is_first=0".
        Call<AlbumResponse> call = service.fetch(idAlbum, page, 0);
        call.enqueue(new Callback<AlbumResponse>() {

            @Override
            public void onResponse(Call<AlbumResponse> call, Response<AlbumResponse> response) {
                AlbumLoader.callback = callback;
                // A 2xx response whose body is absent is still treated as success, and onSuccess
                // receives null.
                if (response.isSuccessful())
                    deliverResult(response.body());
                else {
                    String message;
                    // Falls back to the numeric status when there is no reason phrase, e.g. "Call
                    // failed:500".
                    if (StringHelper.getInstance().isNotEmpty(response.message()))
                        message = "Call failed:" + response.message();
                    else
                        message = "Call failed:" + response.code();

                    deliverError(new Exception(message));
                }
            }

            @Override
            public void onFailure(Call<AlbumResponse> call, Throwable t) {
                AlbumLoader.callback = callback;
                String messageError = "Call failed:";
                // Reads the message from t's cause rather than from t; with no cause, or an empty
                // cause message, the text becomes "Call failed:Call failed".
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

    private static void deliverResult(AlbumResponse result) {
        if (callback != null)
            callback.onSuccess(result);
    }
}
