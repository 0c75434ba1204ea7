package com.zalrelor.uac.android.api;

import android.os.Bundle;

/**
 * Interface for requester, support sync & async.
 */
public interface Request {
    /**
     * Listener interface for async callback
     * 
     * @see Request#requestAsync(String, String, Bundle, OnResponseListener)
     */
    public interface OnResponseListener {
        /**
         * Invoked when request success.
         * 
         * @param response
         *            response object
         */
        void onResponse(Object response);

        /**
         * Invoked when request fails
         * 
         * @see ErrInfo
         */
        void onError(ErrInfo error);
    }

    /**
     * Sync request
     * 
     * @param method
     *            such as "GET", "POST" ...
     * @param api
     *            such as "/usermanage/modify_user_info"
     * @param params
     *            parameters for request
     * @return result code, see {@link Rcode}
     */
    int request(String method, String api, Bundle params, OnResponseListener listener);

    /**
     * Async request
     * 
     * @param method
     *            such as "GET", "POST" ...
     * @param api
     *            such as "/usermanage/modify_user_info"
     * @param params
     *            parameters for request
     * @param listener
     *            {@link OnResponseListener} listener for async request
     */
    int requestAsync(String method, String api, Bundle params,
            OnResponseListener listener);

}
