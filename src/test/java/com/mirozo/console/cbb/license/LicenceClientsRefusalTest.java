/*
 * How the two licence-service HTTP clients map refusals: a local server started here on
 * 127.0.0.1 answers every request with one fixed refusal per case (never a token or a licence).
 */
package com.mirozo.console.cbb.license;

import com.mirozo.console.cbb.license.lac.LacServerApiImpl;
import com.mirozo.console.cbb.license.lac.LacServerLoginParams;
import com.mirozo.console.cbb.license.online.BBSApiImpl;
import com.mirozo.console.cbb.license.online.BBSLoginData;
import com.mirozo.console.cbb.license.online.BBSLoginParams;
import com.mirozo.console.cbb.license.online.BBSResponseResult;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs both licence-service clients against an in-process HttpServer that gives three fixed
 * answers. These are a JSON body with refusal code 500 and an empty token, a body that is not
 * JSON, and an HTTP 403. The online client turns a parsed refusal into a failed but not
 * exceptional result that carries the server's msg. It turns an HTTP error, an unparsable body or
 * an unreachable port into an exception result. The lac client throws IOException in all three
 * cases. Nothing started here listens on port 55429, which gives the unreachable case.
 */
class LicenceClientsRefusalTest {

    static HttpServer server;
    static String base;

    @BeforeAll
    static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 55428), 0);
        // Status 200 with the refusal only in the body, so a client must parse the body to see the
        // failure; the empty token is what the lac client rejects with "No token".
        answer("/json", 200, "{\"code\":500,\"msg\":\"refused\",\"data\":{\"token\":\"\"}}");
        answer("/text", 200, "not json");
        answer("/http", 403, "{}");
        server.start();
        base = "http://127.0.0.1:55428";
    }

    /**
     * Each context answers every path under its prefix with the same status and body, so the
     * clients can append any endpoint path to the prefix URL.
     */
    private static void answer(String prefix, int status, String body) {
        server.createContext(prefix, exchange -> {
            // The declared length is the UTF-8 byte count, which sendResponseHeaders needs to
            // match the bytes written.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @AfterAll
    static void stop() {
        // Delay 0 stops the server at once rather than waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    void onlineServiceRefusalsBecomeFailedOrExceptionResults() {
        BBSApiImpl api = new BBSApiImpl();
        BBSResponseResult<BBSLoginData> refused = api.login(base + "/json", new BBSLoginParams());
        assertFalse(refused.isSuccess());
        assertFalse(refused.isException());
        assertEquals("refused", refused.getMsg());
        BBSResponseResult<String> http = api.sendSmdCode(base + "/http", "13800000000");
        assertTrue(http.isException());
        assertTrue(http.getMsg().startsWith("HTTP 403"));
        assertTrue(api.sendEmailCode(base + "/text", "a@example.com").isException());
        assertTrue(api.sendEmailCode("http://127.0.0.1:55429", "a@example.com").isException());
    }

    @Test
    void lacWebRefusalsThrowIOException() {
        LacServerApiImpl api = new LacServerApiImpl();
        assertThrows(IOException.class, () -> api.login(base + "/http", new LacServerLoginParams()));
        IOException noToken = assertThrows(IOException.class, () -> api.login(base + "/json", new LacServerLoginParams()));
        assertTrue(noToken.getMessage().contains("No token"));
        assertThrows(IOException.class, () -> api.getActiveFiles(base + "/text", "t"));
    }
}
