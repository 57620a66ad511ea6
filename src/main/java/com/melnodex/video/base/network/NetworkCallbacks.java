package com.melnodex.video.base.network;

import com.melnodex.video.base.http.HttpError;

/**
 * What NetworkClient calls back with; every callback runs on the main thread.
 */
public class NetworkCallbacks {

    /** A body kept from an earlier answer. */
    public interface OnSuccessCallback<T> {
        /**
         * Called synchronously from fetch on the caller's thread, before any request is made.
         */
        void onSuccess(T data);
    }

    public interface OnResponseCallback<T> {
        /**
         * Called on the caller's thread before the request starts.
         */
        void onStart();

        void onResponse(T data);
    }

    public interface OnDataCallback<T> {
        void onData(T data);
    }

    public interface OnErrorCallback {
        void onError(HttpError error);
    }
}
