package com.bravelor.tv.base.net.http;

import android.text.TextUtils;

import com.bravelor.tv.api.ApiConfig;
import com.bravelor.tv.common.toast.AppLogger;
import com.bravelor.tv.common.toast.TokenUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Adds fixed headers to every request. If ResponseCache holds a non-empty entry for the request,
 * that entry is served instead. Otherwise each successful response body is stored there.
 */
public class LoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private boolean skipAppId;

    /**
     * Uses the body's declared charset, falling back to UTF-8. Returns null when there is no body.
     */
    private String requestBodyToString(RequestBody requestBody) throws IOException {
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            return buffer.readString(charset);
        }
        return null;
    }
    /**
     * Any body of a successful (2xx) response whose declared length is not 0 is stored, including
     * an unknown length of -1; an error body is never replayed as a 200. The entry is keyed by
     * request.url() of the request with the added headers.
     */
    private void cacheResponseBody(Request request, RequestBody requestBody,
                                   Response response) throws IOException {

        ResponseBody responseBody = response.body();
        if (responseBody != null && response.isSuccessful()) {
            long contentLength = responseBody.contentLength();
            if (contentLength != 0) {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (Exception e) {
                        AppLogger.logWarning("NET_LOG", e.toString());
                    }
                }
                // Reading a clone leaves the buffered bytes in place, so the caller can still
                // consume the body.
                Buffer clone = buffer.clone();

                String s = clone.readString(charset);
                ResponseCache.putCached(request.url().toString(),s);

            }
        }
    }

    /**
     * Debug only. Prints method, code, elapsed time since startNanos, request and bodies. The
     * elapsed time is in ms, for example 2,500,000 ns / 1e6 = 2.5 ms.
     */
    private void logResponse(Request request, RequestBody requestBody, Response response, long startNanos) throws IOException {
        if (AppLogger.debugEnabled) {
            long tookMs = System.nanoTime() - startNanos;
            String req = requestBodyToString(requestBody);
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                long contentLength = responseBody.contentLength();
                String resp = null;
                if (contentLength != 0) {
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();

                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        try {
                            charset = contentType.charset(UTF8);
                        } catch (Exception e) {
                            AppLogger.logWarning("NET_LOG", e.toString());
                        }
                    }
                    Buffer clone = buffer.clone();

                    resp = clone.readString(charset);
                }
                AppLogger.logVerbose("NET_LOG",
                        "resp: " + request.method() + " code: " + response.code() + "  time: " + (tookMs / 1e6) + "ms\n" +
                                request.url() + '\n' +
                                request.headers() +
                                (req != null ? '\n' + req : "") +
                                (resp != null ? '\n' + resp : ""));
            } else {
                AppLogger.logWarning("NET_LOG",
                        "send: " + request.method() + '\n' +
                                request.url() + '\n' +
                                request.headers() + '\n' +
                                (req != null ? (" requestBody= " + req) : ""));
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The headers go onto a copy, so chain.request() itself stays unchanged.
        Request.Builder builder = chain.request().newBuilder();
        Response response;
        if (!skipAppId) {
            // add header
            builder.addHeader("AppId", "tv");
        }
        builder.addHeader("client", "android");
        builder.addHeader("TvToken", TokenUtil.generate("TV_TOKEN_SECRET"));
        builder.addHeader("appVersion", "1.1");
        builder.addHeader("channel", ApiConfig.APP_NAME);
        Request request = builder.build();
        // Kept per call, so concurrent requests each log their own duration.
        long startNanos = 0;
        if (AppLogger.debugEnabled) {
            startNanos = System.nanoTime();
        }
    	try {
            // An empty or missing entry falls through to the network. A hit returns a synthetic
            // 200 built on chain.request(), not on the request with the added headers.
            String cached = ResponseCache.getCached(request.url().toString());
            if (!TextUtils.isEmpty(cached)) {
                Response.Builder responseBuilder = new Response.Builder();
                responseBuilder.code(200);
                responseBuilder.message("");
                responseBuilder.request(chain.request());
                responseBuilder.protocol(Protocol.HTTP_1_0);
                responseBuilder.addHeader("content-type", "application/json");
                responseBuilder.body(ResponseBody.create(MediaType.parse("application/json"), cached.getBytes()));
                return responseBuilder.build();
            }
            response = chain.proceed(request);
        } catch (Exception e) {
            throw e;
    	}
    	// Errors from caching or logging are printed and swallowed, so the real response is still
    	// returned.
    	try {
            cacheResponseBody(request, request.body(), response);
            // This runs after cacheResponseBody has buffered a successful body, so both read the
            // same bytes through separate clones.
            if (AppLogger.debugEnabled) {
                logResponse(request, request.body(), response, startNanos);
            }
		}catch (Exception e){
            e.printStackTrace();
		}
        return response;
    }

}
