/*
 * A process-wide map from URL to response body text, shared between LoggingInterceptor reads and
 * writes.
 */
package com.bravelor.tv.base.net.http;

import java.util.concurrent.ConcurrentHashMap;

public class ResponseCache {
    /**
     * Entries are never removed. ConcurrentHashMap rejects null keys and values, so putCached with
     * null content throws a NullPointerException.
     */
    private static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    public static String getCached(String url) {
        // Returns null for a URL that was never stored.
        if (cache.containsKey(url)) {
            return cache.get(url);
        }else {
            return null;
        }
    }
    public static void putCached(String url, String content) {
        cache.put(url, content);
    }
}
