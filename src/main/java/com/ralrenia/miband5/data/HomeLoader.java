/*
 * Loads the home-screen content from the home_v4 endpoint as a NewItemsResult and hands it to a
 * ResultCallback. load rejects a null callback or an empty URL, records the callback in the static
 * field, builds a Retrofit service over the shared OkHttpClient and enqueues the GET. When the
 * answer arrives, onResponse or onFailure resets the field to this call's callback and then goes
 * through deliverResult or deliverError. Errors are logged and wrapped in an Exception whose
 * message starts "Call failed:".
 */
package com.ralrenia.miband5.data;

import app.skin.AppLogger;
import app.skin.StringHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import listener.ResultCallback;
import model.NewItemsResult;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.concurrent.TimeUnit;

public class HomeLoader {
    private static final Gson gson;
    private static final OkHttpClient.Builder clientBuilder;
    private static final OkHttpClient client;
    /**
     * Set by each load, and set again to a load's own callback when its response arrives on the
     * main thread, so overlapping loads each report to their own caller.
     */
    private static ResultCallback<NewItemsResult, Exception> callback;

    interface HomeApi {
        /**
         * is_first is an int query value, so it is always present in the URL.
         */
        @GET("home_v4")
        Call<NewItemsResult> fetch(
                @Query("is_first") int isFirst);
    }

    static {
        // Lenient mode makes Gson accept minor JSON deviations in the body.
        gson = new GsonBuilder().setLenient().create();
        // With zero timeouts OkHttp waits without limit on connect, read and write, and no HTTP
        // cache is configured.
        clientBuilder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    /**
     * Each load builds its own Retrofit on the shared client; Retrofit throws when the base URL
     * path does not end with '/'.
     */
    private static HomeApi buildService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(HomeApi.class);
    }

    /**
     * Returns without requesting or calling back when callback is null or apiUrl is reported
     * empty.
     */
    public static void load(String apiUrl, ResultCallback<NewItemsResult, Exception> callback) {
        if (callback == null)
            return;
        if (!StringHelper.getInstance().isNotEmpty(apiUrl)) {
            return;
        }
        HomeLoader.callback = callback;

        final String base = StringHelper.getInstance().resolve(apiUrl);
        HomeApi service = buildService(base);

        // is_first is fixed at 0, so the request is always "home_v4?is_first=0".
        Call<NewItemsResult> call = service.fetch(0);
        call.enqueue(new Callback<NewItemsResult>() {

            @Override
            public void onResponse(Call<NewItemsResult> call, Response<NewItemsResult> response) {
                HomeLoader.callback = callback;
                // A 2xx reply with no body is passed to onSuccess as null.
                if (response.isSuccessful())
                    deliverResult(response.body());
                else {
                    String message;
                    // Uses the status code if the reason phrase is empty, e.g. "Call failed:503".
                    if (StringHelper.getInstance().isNotEmpty(response.message()))
                        message = "Call failed:" + response.message();
                    else
                        message = "Call failed:" + response.code();

                    deliverError(new Exception(message));
                }
            }

            @Override
            public void onFailure(Call<NewItemsResult> call, Throwable t) {
                HomeLoader.callback = callback;
                String messageError = "Call failed:";
                // Only t's cause provides the text; a failure with no cause gives "Call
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

    private static void deliverResult(NewItemsResult result) {
        if (callback != null)
            callback.onSuccess(result);
    }
}
