/*
 * Unchecked exception that carries a server error code and message, plus optional error data,
 * through RxJava error paths. handleError then shows its message.
 */
package com.bravelor.tv.base.net.http;

import android.text.TextUtils;

public class ApiException extends RuntimeException {

    private int mErrorCode;//错误码
    private String mDataStr;//错误data

    public ApiException(int code, String msg) {
        super(msg);
        mErrorCode = code;
    }

    public ApiException(int code, String msg, String data) {
        super(msg);
        mErrorCode = code;
        mDataStr = data;
    }

    /**
     * @return 错误数据
     */
    public String getDataStr() {
        // An error built without data, or with empty data, gives "" here, never null.
        return TextUtils.isEmpty(mDataStr) ? "" : mDataStr;
    }

    /**
     * @return 错误码
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
