/*
 * Checks the app's HTTP layer without the UI. A local HttpServer records request headers while an
 * OkHttpClient carrying the app's LoggingInterceptor calls it. BaseResponse's success, error-code
 * and message rules are checked on parsed JSON, and BaseResponseCallBack's handling of plain
 * values and connection errors is checked directly. The server numbers each request in its reply
 * body, so a repeated number shows that a response was replayed rather than fetched.
 */
package com.bravelor.tv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravelor.tv.api.ApiConfig;
import com.bravelor.tv.base.net.http.BaseResponse;
import com.bravelor.tv.base.net.http.BaseResponseCallBack;
import com.bravelor.tv.base.net.http.LoggingInterceptor;
import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class NetworkTest {

    @Test
    public void requestsCarryFixedHeadersAndAnEarlierSuccessfulBodyIsReplayed() throws Exception {
        // Copy-on-write, because the handler adds from a server thread while the test thread
        // reads.
        List<Headers> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders());
            // data is the count of requests received so far: 1 for the first index, 2 for search,
            // 3 for the first busy.
            byte[] body = ("{\"errno\":0,\"data\":" + received.size() + "}").getBytes(UTF_8);
            // The first call of "busy" fails with a body.
            boolean busy = exchange.getRequestURI().getPath().endsWith("busy") && received.size() == 3;
            exchange.sendResponseHeaders(busy ? 503 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wx/tv/";
            assertEquals("{\"errno\":0,\"data\":1}", get(client, url + "index"));
            assertEquals("{\"errno\":0,\"data\":2}", get(client, url + "search"));
            // The repeated index returns data 1 while the server has counted only two requests, so
            // the earlier body was replayed.
            assertEquals("{\"errno\":0,\"data\":1}", get(client, url + "index"));
            // An error answer is not replayed: the next call reaches the server.
            assertEquals("{\"errno\":0,\"data\":3}", get(client, url + "busy"));
            // The 503 body reaches the caller unchanged, and the retry gets 4, so the error answer
            // was not stored.
            assertEquals("{\"errno\":0,\"data\":4}", get(client, url + "busy"));
        } finally {
            server.stop(0);
        }
        // Four requests arrived in all, since the replayed index never reached the server.
        assertEquals(4, received.size());
        for (Headers headers : received) {
            assertEquals("tv", headers.getFirst("AppId"));
            assertEquals("android", headers.getFirst("client"));
            assertEquals("1.1", headers.getFirst("appVersion"));
            assertEquals(ApiConfig.APP_NAME, headers.getFirst("channel"));
            // Only presence and non-emptiness of TvToken are checked, not its value.
            assertFalse(headers.getFirst("TvToken").isEmpty());
        }

    }

    @Test
    public void envelopeSuccessAndErrorCodeRules() {
        // Success when code is 1 or 200, or errno is 0; errno 404 counts as success only when data
        // is present.
        assertTrue(envelope("{code:1}").isSuccess());
        assertTrue(envelope("{code:200}").isSuccess());
        assertTrue(envelope("{errno:0}").isSuccess());
        assertTrue(envelope("{errno:404, data:{}}").isSuccess());
        assertFalse(envelope("{errno:404}").isSuccess());

        // A non-zero errno wins over code; with errno 0 a non-success code such as 500 is
        // reported, while code 1 or an empty envelope gives 0.
        assertEquals(404, envelope("{errno:404, code:200}").getErrorCode());
        assertEquals(500, envelope("{errno:0, code:500}").getErrorCode());
        assertEquals(0, envelope("{errno:0, code:1}").getErrorCode());
        assertEquals(0, envelope("{}").getErrorCode());

        // errmsg is used unless it is empty, in which case message is used.
        assertEquals("a", envelope("{errmsg:'a', message:'b'}").getErrorMsg());
        assertEquals("b", envelope("{errmsg:'', message:'b'}").getErrorMsg());
    }

    @Test
    public void otherValuesReachOnSuccessAndNetworkFailureToastsNetworkMessage() {
        List<Object> delivered = new ArrayList<>();
        BaseResponseCallBack<Object> callBack = new BaseResponseCallBack<Object>() {
            @Override
            public void onSuccess(Object value) {
                delivered.add(value);
            }
        };
        // A value that is not a BaseResponse is passed to onSuccess as it is.
        callBack.onNext("plain");
        assertEquals(List.of("plain"), delivered);

        // A ConnectException produces the network-trouble toast rather than reaching onSuccess.
        callBack.onError(new ConnectException("Connection refused"));
        assertEquals("Oops～您的网络开小差，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    private static BaseResponse<?> envelope(String json) {
        // Gson's fromJson on a String accepts the unquoted names and single quotes used in these
        // cases; the raw class is enough because only the envelope fields are read.
        return new Gson().fromJson(json, BaseResponse.class);
    }

    private static String get(OkHttpClient client, String url) throws Exception {
        // A synchronous call whose body is read whatever the status, so the 503 body is returned
        // too.
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
