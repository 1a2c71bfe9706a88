/*
 * Gson target for server replies that may use either code/message or errno/errmsg. MAX_VALUE marks
 * a field that the JSON left unset.
 */
package com.bravelor.tv.base.net.http;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {

    public int  code = Integer.MAX_VALUE;// 1 或 200 代表成功
    public String message; // 描述

    public int errno = Integer.MAX_VALUE;// 为0代表成功
    public String errmsg; // 描述

    public T data;
    private boolean success;

    /**
     * 得到错误码
     */
    public int getErrorCode() {
        // Rules for the error code: an unset errno, or errno 0, falls back to code. An unset code
        // or code 1 then gives 0. Any other errno is returned as is, so errno 5 gives 5. With
        // errno 0 and code 200, the result is 200.
        if (errno == Integer.MAX_VALUE || errno == 0) {
            if (code == Integer.MAX_VALUE) {
                return 0;
            } else {
                if (code == 1) {
                    return 0;
                }
                return code;
            }
        }

        return errno;

    }

    /**
     * 得到错误信息
     */
    public String getErrorMsg() {
        return !TextUtils.isEmpty(errmsg) ? errmsg : message;
    }

    public boolean isSuccess() {
        // Any one of these conditions is enough. Non-null data alone counts as success even when
        // errno is 3.
        if (code == 1 || errno == 0 || data != null || code == 200) {
            return true;
        }
        return false;
    }
}
