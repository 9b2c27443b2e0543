/*
 * Loads one page of albums for a tag id, decoded as an AlbumResponse, and reports it through a
 * ResultCallback. load checks the callback and URL, stores the callback statically, creates a
 * Retrofit service on the shared OkHttpClient and enqueues the GET. Retrofit's onResponse or
 * onFailure restores the field to this load's callback before deliverResult or deliverError use
 * it. Each failure is logged and reported as an Exception whose message begins "Call failed:".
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

public class TagAlbumLoader {
    private static final Gson gson;
    private static final OkHttpClient.Builder clientBuilder;
    private static final OkHttpClient client;
    /**
     * Set by each load, and set again to a load's own callback when its response arrives on the
     * main thread, so overlapping loads each report to their own caller.
     */
    private static ResultCallback<AlbumResponse, Exception> callback;

    interface TagAlbumApi {
        /**
         * idAlbum is URL-encoded into the path, and a null value makes Retrofit throw while fetch
         * creates the call.
         */
        @GET("tag_album/{id_album}")
        Call<AlbumResponse> fetch(
                @Path("id_album") String idAlbum,
                @Query("page") int page,
                @Query("is_first") int isFirst);
    }

    static {
        // Lenient Gson parses JSON that would fail strict parsing.
        gson = new GsonBuilder().setLenient().create();
        // Zero disables all three OkHttp timeouts, so a stuck request neither completes nor times
        // out; no cache is kept.
        clientBuilder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    /**
     * A fresh Retrofit per load shares the one client; a base URL that does not end with '/' is
     * rejected by Retrofit.
     */
    private static TagAlbumApi buildService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(TagAlbumApi.class);
    }

    /**
     * A null callback or an apiUrl reported empty ends the call with no request and no
     * notification.
     */
    public static void load(String apiUrl, String idAlbum, int page, ResultCallback<AlbumResponse, Exception> callback) {
        if (callback == null)
            return;
        if (!StringHelper.getInstance().isNotEmpty(apiUrl)) {
            return;
        }
        TagAlbumLoader.callback = callback;

        final String base = StringHelper.getInstance().resolve(apiUrl);
        TagAlbumApi service = buildService(base);

        // The caller's page is forwarded and is_first is always 0, e.g.
        // "tag_album/12?page=3&is_first=0".
        Call<AlbumResponse> call = service.fetch(idAlbum, page, 0);
        call.enqueue(new Callback<AlbumResponse>() {

            @Override
            public void onResponse(Call<AlbumResponse> call, Response<AlbumResponse> response) {
                TagAlbumLoader.callback = callback;
                // Any 2xx counts as success; without a body, onSuccess receives null.
                if (response.isSuccessful())
                    deliverResult(response.body());
                else {
                    String message;
                    // Substitutes the status code for an empty reason phrase, producing for
                    // example "Call failed:404".
                    if (StringHelper.getInstance().isNotEmpty(response.message()))
                        message = "Call failed:" + response.message();
                    else
                        message = "Call failed:" + response.code();

                    deliverError(new Exception(message));
                }
            }

            @Override
            public void onFailure(Call<AlbumResponse> call, Throwable t) {
                TagAlbumLoader.callback = callback;
                String messageError = "Call failed:";
                // Uses the cause's message rather than t's own; without a cause the text is "Call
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

    private static void deliverResult(AlbumResponse result) {
        if (callback != null)
            callback.onSuccess(result);
    }
}
