/*
 * Pairs a billing response code with a readable message. Zero counts as success and any other code
 * as failure, and the stored message always contains IabHelper's description of the code.
 */
package com.common.pay;

/**
 * 表示在购买过程中发生的错误或成功消息的类
 */
public class IabResult {

    /**
     * 响应码
     */
    int mResponse;

    /**
     * 信息
     */
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message falls back to the description alone, so code 0 with "" gives
        // just that description.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (" + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "原因: " + getMessage();
    }
}
