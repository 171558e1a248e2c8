/*
 * Serves canned answers over HTTP on a free loopback port and logs what clients send. Tests
 * register bodies with answer, point the code under test at url, read requests and
 * lastAuthorization afterwards, and call stop when done.
 */
package com.zalderia;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** An HTTP server on 127.0.0.1 for tests: answers "METHOD /path" with the body set for it and records each request. */
public class LocalServer {

    public final List<String> requests = new ArrayList<>();
    public String lastAuthorization;
    private final Map<String, String> answers = new HashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads back the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The key uses the path only, so a query string never changes which answer matches.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // The \A delimiter reads the whole body as one token; a request without a body is
                // logged as just "METHOD /path".
                requests.add(request + (scanner.hasNext() ? " " + scanner.next() : ""));
            }
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            String answer = answers.get(request);
            byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // An unregistered request gets 404 with no body. A length of -1 tells the server that
            // no body follows, which also applies to a registered empty answer.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public LocalServer answer(String request, String body) {
        answers.put(request, body);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
