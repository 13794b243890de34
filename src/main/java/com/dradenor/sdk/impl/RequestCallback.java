/*
 * Callback base for requests, receiving an error code and the JSON result object; the body is
 * empty by default.
 */
package com.dradenor.sdk.impl;

import org.json.JSONObject;

public abstract class RequestCallback {


    public void onResult(int errCode, JSONObject result){

    }
}
