/*
 * Runs the main page under Robolectric with a recording WebView shadow and sends bridge calls the
 * way the page would. It then waits for the reply messages, while a local HttpServer answers the
 * app's requests through the JVM proxy settings. One test checks that request forwards data and
 * headers, adds isandroid=1, wraps the reply, and fails with a fixed message when there is no
 * header or the server answers 404. The other checks that login and logout reply, reload the page,
 * and what login posts.
 */
package com.jalnofen.www;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Request and login/logout: the page's bridge calls reach the backend stand-in and answer the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class BackendCallsTest {
    private HttpServer backend;
    private PageHarness page;

    @Before
    public void startBackend() throws IOException {
        backend = startBackendStandIn();
        page = PageHarness.main();
    }

    @After
    public void stopBackend() {
        stopBackendStandIn(backend);
    }

    @Test
    public void requestPostsDataAndHeadersAndWrapsTheReply() throws JSONException {
        String request = "{\"data\":{\"goods\":\"g1\",\"spec\":{\"size\":2}},\"header\":{\"token\":\"t1\"}}";
        // The server echoes params and headers, so the checks see what the app sent, nested three
        // times under data, including the nested spec object and the added isandroid header.
        JSONObject answer = answerTo(page, page.send("request", request));
        assertEquals("true", answer.getString("success"));
        JSONObject echo = answer.getJSONObject("data").getJSONObject("data").getJSONObject("data");
        assertEquals("g1", echo.getJSONObject("params").getString("goods"));
        assertEquals(2, echo.getJSONObject("params").getJSONObject("spec").getInt("size"));
        assertEquals("t1", echo.getJSONObject("headers").getString("token"));
        assertEquals("1", echo.getJSONObject("headers").getString("isandroid"));

        // A call with no header object fails with the same message as a server error.
        JSONObject noHeader = answerTo(page, page.send("request", "{\"data\":{\"goods\":\"g1\"}}"));
        assertEquals("接口请求失败", noHeader.getString("errorMessage"));

        // With its only context removed, HttpServer answers every path with 404, so the app's
        // request fails.
        backend.removeContext("/"); // the server now answers every path with 404
        JSONObject failed = answerTo(page, page.send("request", request));
        assertEquals("接口请求失败", failed.getString("errorMessage"));
    }

    @Test
    public void loginAndLogoutAnswerThePageAndParseItAgain() throws JSONException {
        // Keeps the page content shown before login so the later waits can detect a reload.
        waitFor(() -> page.shadow().getLastLoadDataWithBaseURL() != null);
        Object shown = page.shadow().getLastLoadDataWithBaseURL();
        JSONObject login = answerTo(page, page.send("userLogin", "{\"header\":{},\"data\":{\"userid\":\"u7\"}}"));
        JSONObject reply = login.getJSONObject("data").getJSONObject("data").getJSONObject("data");
        assertEquals("login", reply.getString("action"));
        assertEquals("u7", reply.getString("userid"));
        // Login must trigger a new loadDataWithBaseURL; != compares references, not content.
        waitFor(() -> page.shadow().getLastLoadDataWithBaseURL() != shown);

        Object afterLogin = page.shadow().getLastLoadDataWithBaseURL();
        JSONObject logout = answerTo(page, page.send("userLogout", "{\"header\":{},\"data\":{\"userid\":\"u7\"}}"));
        assertEquals("logout", logout.getJSONObject("data").getJSONObject("data").getJSONObject("data").getString("action"));
        waitFor(() -> page.shadow().getLastLoadDataWithBaseURL() != afterLogin);

        String[] posted = new String[1];
        // A path more specific than / takes precedence in HttpServer, so this handler records the
        // URL-decoded form body of the next login and answers with the two-byte body {}.
        backend.createContext("/api/operateChannel", ex -> {
            posted[0] = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        answerTo(page, page.send("userLogin", "{\"header\":{},\"data\":{\"userid\":\"u7\"}}"));
        // The body must carry the user id from data and must not include the header object.
        assertTrue(posted[0], posted[0].contains("userid=u7") && !posted[0].contains("header"));
    }

    /** Starts the backend stand-in and points the JVM's HTTP proxy at it. */
    static HttpServer startBackendStandIn() throws IOException {
        // Port 0 picks a free port. Only the http.* properties are set, so only plain-HTTP traffic
        // from clients that use the default proxy settings is sent to this server.
        HttpServer server = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void stopBackendStandIn(HttpServer server) {
        // Clearing the properties keeps later tests in the same JVM from routing through a stopped
        // server; stop(0) closes it without waiting for open exchanges.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Idles the main looper until the page's call {@code id} is answered (work on io threads), at most 10 s. */
    static JSONObject answerTo(PageHarness page, String id) throws JSONException {
        JSONObject[] answer = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject message : page.messages()) {
                // Matches on the call id returned by send, then parses that message's responseData
                // string as JSON.
                if (id.equals(message.optString("responseId"))) {
                    answer[0] = parse(message.optString("responseData"));
                    return true;
                }
            }
            return false;
        });
        return answer[0];
    }

    static void waitFor(BooleanSupplier condition) {
        // Each pass idles the main looper so posted callbacks run, tests the condition, then
        // sleeps 5 ms. After about 10 seconds it throws AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // A reply that is not valid JSON fails the test with the raw text as the message.
            throw new AssertionError(json, e);
        }
    }
}
