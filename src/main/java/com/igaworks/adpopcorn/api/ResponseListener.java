/*
 * Callback that receives a network response as a callback id with its RequestResult.
 */
package com.igaworks.adpopcorn.api;

import com.igaworks.adpopcorn.cores.request.RequestResult;

public interface ResponseListener {

    public abstract void onNetResponseListener(
            int callback_id, RequestResult results);
}
