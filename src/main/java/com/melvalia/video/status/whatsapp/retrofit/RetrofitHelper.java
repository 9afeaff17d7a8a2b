/*
 * Wraps the app's Retrofit API as one DownloadApi. It is built lazily, shared statically and
 * answers through the main-thread Handler. enqueue turns Retrofit's outcome into ResponseCallback
 * calls: a 2xx answer goes to onResponse, and an HTTP error or a transport failure goes to
 * onFailure. A cancelled call or a null callback produces no call at all. ReportCallback is
 * adapted onto this same path, and addLike and removeLike post to likes/ or unlikes/ plus the id
 * without looking at the answer.
 */
package com.melvalia.video.status.whatsapp.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.melvalia.video.status.whatsapp.R;
import com.melvalia.video.status.whatsapp.base.MyApplication;

import java.io.IOException;
import java.util.HashMap;

import app.status.download.DownloadApi;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's calls to its server: builds the form parameters, the API service on the base URL
 * (the base_url setting) and queues calls, answering on the main thread.
 */
public class RetrofitHelper {
    /** The code a callback gets when the server could not be reached. */
    public static final int NETWORK_ERROR = 1000;

    /**
     * Static, so every RetrofitHelper shares one service, created by the first getApiService call.
     */
    private static DownloadApi service;

    public interface ResponseCallback {
        void onResponse(Response<ResponseBody> response);

        void onFailure(int code, String message);
    }

    public interface ReportCallback {
        void onReportResponse(Response<ResponseBody> response);

        void onReportError(int code, String message);
    }

    public void setup() {
        getApiService();
    }

    /**
     * Each call returns a new empty map, so one caller's added fields never reach another call.
     */
    public HashMap<String, String> getParams() {
        return new HashMap<>();
    }

    /**
     * The first call builds the service with base_url read from the application's resources. Later
     * calls return that same object, so the base URL is fixed for the life of the process.
     */
    public synchronized DownloadApi getApiService() {
        if (service == null) {
            // Retrofit runs callbacks through this executor, so main::post delivers every
            // onResponse and onFailure on the main thread.
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.base_url))
                    .callbackExecutor(main::post)
                    .build()
                    .create(DownloadApi.class);
        }
        return service;
    }

    public void addLike(String id) {
        // The cast on null picks the ResponseCallback overload, since null would fit both. The
        // result is discarded.
        enqueue(getApiService().postForm("likes/" + id, getParams()), (ResponseCallback) null);
    }

    public void removeLike(String id) {
        enqueue(getApiService().postForm("unlikes/" + id, getParams()), (ResponseCallback) null);
    }

    public void enqueue(Call<ResponseBody> call, final ResponseCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Without a callback the answer is dropped, successful or not.
                if (callback == null) return;
                // isSuccessful means a 2xx code. For example, a 404 arrives as onFailure(404,
                // response message).
                if (response.isSuccessful()) callback.onResponse(response);
                else callback.onFailure(response.code(), response.message());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call reports nothing. An IOException, such as no connection or a
                // timeout, maps to NETWORK_ERROR (1000), and any other throwable maps to code 0.
                // String.valueOf turns a null message into the text "null".
                if (callback != null && !call.isCanceled())
                    callback.onFailure(t instanceof IOException ? NETWORK_ERROR : 0, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Here callback must not be null, unlike in the other overload, because it is dereferenced
     * when the answer arrives. It follows the same success, error and cancellation rules.
     */
    public void enqueue(Call<ResponseBody> call, final ReportCallback callback) {
        enqueue(call, new ResponseCallback() {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                callback.onReportResponse(response);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onReportError(code, message);
            }
        });
    }
}
