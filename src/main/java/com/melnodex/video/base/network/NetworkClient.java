package com.melnodex.video.base.network;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.core.thread.ThreadUtils;
import com.melnodex.video.base.http.HttpError;
import com.melnodex.video.base.http.HttpUtils;
import com.melnodex.video.base.network.NetworkCallbacks.OnDataCallback;
import com.melnodex.video.base.network.NetworkCallbacks.OnErrorCallback;
import com.melnodex.video.base.network.NetworkCallbacks.OnResponseCallback;
import com.melnodex.video.base.network.NetworkCallbacks.OnSuccessCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Asks the app's server for JSON off the main thread and keeps the last JSON body of each url
 * while the process lives.
 */
public class NetworkClient {

    private static final NetworkClient INSTANCE = new NetworkClient();

    /**
     * Written only on the main thread and read on whichever thread calls fetch. Never cleared, so
     * it grows with each distinct url.
     */
    private final Map<String, JSONObject> kept = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * With useCache and a kept body, onSuccess gets it at once and the server is asked only when
     * refresh is true; else onStart, then onResponse with the answer, or onError.
     */
    public void fetchWithResponse(ApiRequest request, OnSuccessCallback<JSONObject> onSuccess, boolean useCache,
                                  OnResponseCallback<JSONObject> onResponse, OnErrorCallback onError, boolean refresh) {
        // deliverKept runs before refresh is checked. With refresh, the kept body is delivered and
        // the server is still asked, so both onSuccess and onResponse fire.
        if (useCache && deliverKept(request, onSuccess) && !refresh) {
            return;
        }
        onResponse.onStart();
        // onResponse gets null when the answer is not a JSON object; onError is not called then.
        load(request, onResponse::onResponse, onError);
    }

    /**
     * With useCache and a kept body, onSuccess gets it at once; else onData with the answer, or
     * onError.
     */
    public void fetch(ApiRequest request, OnSuccessCallback<JSONObject> onSuccess, boolean useCache,
                      OnDataCallback<JSONObject> onData, OnErrorCallback onError) {
        // Unlike fetchWithResponse, a kept body always ends the call here.
        if (useCache && deliverKept(request, onSuccess)) {
            return;
        }
        load(request, onData, onError);
    }

    private boolean deliverKept(ApiRequest request, OnSuccessCallback<JSONObject> onSuccess) {
        JSONObject body = kept.get(request.getUrl());
        if (body == null) {
            return false;
        }
        onSuccess.onSuccess(body);
        return true;
    }

    private void load(final ApiRequest request, final OnDataCallback<JSONObject> onData, final OnErrorCallback onError) {
        ThreadUtils.run(ThreadUtils.ExecutionMode.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                // Blocking call on the worker thread; null stands for every kind of failure.
                final String body = HttpUtils.fetchString(request.getUrl());
                // The callbacks and the map write run on the main thread, in the order posted.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body == null) {
                            onError.onError(new HttpError("no answer from " + request.getUrl()));
                            return;
                        }
                        JSONObject json = null;
                        try {
                            json = new JSONObject(body);
                            // Only bodies that parse are kept, so a bad answer never replaces an
                            // earlier good one.
                            kept.put(request.getUrl(), json);
                        } catch (Exception e) {
                            // not a JSON object: passed on as null
                        }
                        // Reached with a null json on a parse failure, so onData must accept null.
                        onData.onData(json);
                    }
                });
            }
        });
    }
}
