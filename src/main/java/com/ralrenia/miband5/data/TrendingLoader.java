/*
 * Fetches the trending slides as a list and delivers it to a ResultCallback. load rejects a null
 * callback or an empty URL, stores the callback in the static field, builds a Retrofit service
 * over the shared OkHttpClient and enqueues a GET. When Retrofit responds, onResponse or onFailure
 * resets the field to this call's callback and then goes through deliverResult or deliverError.
 * Failures are logged and passed to onError as an Exception prefixed "Call failed:".
 */
package com.ralrenia.miband5.data;

import album.Slide;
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
import retrofit2.http.Query;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrendingLoader {
    private static final Gson gson;
    private static final OkHttpClient.Builder clientBuilder;
    private static final OkHttpClient client;
    /**
     * Set by each load, and set again to a load's own callback when its response arrives on the
     * main thread, so overlapping loads each report to their own caller.
     */
    private static ResultCallback<List<Slide>, Exception> callback;

    interface TrendingApi {
        /**
         * Both query values are ints, so page and is_first always appear in the request URL.
         */
        @GET("trending")
        Call<List<Slide>> fetch(
                @Query("page") int page,
                @Query("is_first") int isFirst);
    }

    static {
        // Lenient Gson lets slightly malformed JSON through instead of failing.
        gson = new GsonBuilder().setLenient().create();
        // OkHttp reads a zero timeout as no timeout at all, and the client keeps no response
        // cache.
        clientBuilder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    /**
     * Retrofit is rebuilt per load on the shared client and throws if the base URL path does not
     * end with '/'.
     */
    private static TrendingApi buildService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(TrendingApi.class);
    }

    /**
     * Returns silently, never invoking the callback, when callback is null or apiUrl is reported
     * empty.
     */
    public static void load(String apiUrl, ResultCallback<List<Slide>, Exception> callback) {
        if (callback == null)
            return;
        if (!StringHelper.getInstance().isNotEmpty(apiUrl)) {
            return;
        }
        TrendingLoader.callback = callback;

        final String base = StringHelper.getInstance().resolve(apiUrl);
        TrendingApi service = buildService(base);

        // load has no page argument, so every request is "trending?page=0&is_first=0".
        Call<List<Slide>> call = service.fetch(0, 0);
        call.enqueue(new Callback<List<Slide>>() {

            @Override
            public void onResponse(Call<List<Slide>> call, Response<List<Slide>> response) {
                TrendingLoader.callback = callback;
                // A successful status without a body sends null to onSuccess.
                if (response.isSuccessful())
                    deliverResult(response.body());
                else {
                    String message;
                    // When the reason phrase is empty the code is used, e.g. "Call failed:500".
                    if (StringHelper.getInstance().isNotEmpty(response.message()))
                        message = "Call failed:" + response.message();
                    else
                        message = "Call failed:" + response.code();

                    deliverError(new Exception(message));
                }
            }

            @Override
            public void onFailure(Call<List<Slide>> call, Throwable t) {
                TrendingLoader.callback = callback;
                String messageError = "Call failed:";
                // Only t's cause contributes a message, so a failure without one becomes "Call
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

    private static void deliverResult(List<Slide> trending) {
        if (callback != null)
            callback.onSuccess(trending);
    }
}
