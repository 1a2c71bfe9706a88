/*
 * An RxJava Observer base class that only handles errors. Every error shows a toast, and in debug
 * builds non-HTTP errors are also logged. It does not override onNext, so subclasses must
 * implement it and get no BaseResponse success check.
 */
package com.bravelor.tv.base.net.http;

import android.content.Context;

import com.bravelor.tv.common.toast.AppLogger;
import com.bravelor.tv.common.toast.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class ObserverCallBack<T> implements Observer<T> {


    @Deprecated
    public ObserverCallBack() {
    }

    public ObserverCallBack(Context context) {

    }

    @Override
    public void onSubscribe(Disposable d) {


    }

    /**
     * handleError runs first, so the toast appears whether or not debug logging is on.
     * HttpException is left out of the debug warning.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        handleError(e);
        if(AppLogger.debugEnabled) {
            if(!(e instanceof HttpException)){
                AppLogger.logWarning("http", "onError: " + e.toString());
            }
        }
    }

    /**
     * An ApiException shows its own message, and all other throwables show the same network
     * message. Subclasses may override this to show something else.
     */
    public void handleError(Throwable e) {
        e.printStackTrace();
        if (e instanceof ApiException) {
            showToast(e.getMessage());
        } else if (e instanceof NoRouteToHostException || e instanceof UnknownHostException ||
                e instanceof SocketTimeoutException || e instanceof ConnectException) {
            showToast("Oops～您的网络开小差，请稍后再试");
        }else if(e instanceof HttpException){
            ((HttpException) e).code();
            showToast("Oops～您的网络开小差，请稍后再试");
        }else {
            showToast("Oops～您的网络开小差，请稍后再试");

        }
    }


    @Override
    public void onComplete() {

    }

    /**
     * Exceptions from the toast are caught and printed so onError never throws.
     */
    private void showToast(String msg) {
        try {
            ToastUtils.showMessage(msg);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
