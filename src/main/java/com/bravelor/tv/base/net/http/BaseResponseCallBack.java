/*
 * An RxJava Observer that checks each BaseResponse payload. A failed response is turned into an
 * ApiException and sent to the shared error handling. All other values go to the subclass's
 * onSuccess. Network, HTTP and other errors show a toast, and exceptions thrown while showing it
 * are swallowed.
 */
package com.bravelor.tv.base.net.http;

import android.content.Context;

import com.bravelor.tv.common.toast.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class BaseResponseCallBack<T> implements Observer<T> {
    public BaseResponseCallBack() {
    }

    public BaseResponseCallBack(Context context) {
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        // Only BaseResponse payloads are checked. Any other type goes straight to onSuccess.
        if (t instanceof BaseResponse) {
            BaseResponse res = (BaseResponse) t;
            // On failure, onSuccess is skipped and the server's code and message reach handleError
            // as an ApiException.
            if (!res.isSuccess()) {
                this.handleError(
                        new ApiException(res.getErrorCode(), res.getErrorMsg()));
                return;
            }
        }
        this.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // handleError prints the stack trace again, so a stream error is printed twice.
        e.printStackTrace();
        handleError(e);
    }

    /**
     * Public so subclasses can override it. An ApiException shows its own message, and every other
     * throwable shows the same network message.
     */
    public void handleError(Throwable e) {
        e.printStackTrace();
        if (e instanceof ApiException) {
            showToast(e.getMessage());
        } else if (e instanceof NoRouteToHostException || e instanceof UnknownHostException ||
                e instanceof SocketTimeoutException || e instanceof ConnectException) {
            showToast("Oops～您的网络开小差，请稍后再试");
        } else if (e instanceof HttpException) {
            ((HttpException) e).code();
            showToast("Oops～您的网络开小差，请稍后再试");
        } else {
            showToast("Oops～您的网络开小差，请稍后再试");
        }
    }


    @Override
    public void onComplete() {

    }

    /**
     * Any exception from showing the toast is caught and printed, so error handling itself never
     * throws.
     */
    private void showToast(String msg) {
        try {
            ToastUtils.showMessage(msg);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called once for each value that passed the BaseResponse check, or for each value of another
     * type.
     */
    public abstract void onSuccess(T t);

}
