/*
 * Stand-in for the purchase verification service that VerifyTask posts receipts to: a small HTTP
 * server on the loopback address. It answers "not verified" (1) to every receipt unless a test's
 * own call to accept(receipt) says otherwise, then it answers 0 for that receipt.
 */
package com.dorvinex.common.billing.util;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

public class VerifyServer {
    private final Set<String> accepted = new HashSet<>();
    private final HttpServer server;

    public VerifyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String receipt = Uri.parse("?" + read(exchange.getRequestBody())).getQueryParameter("receipt");
                byte[] answer;
                synchronized (accepted) {
                    answer = (accepted.contains(receipt) ? "0" : "1").getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
    }

    public void accept(String receipt) {
        synchronized (accepted) {
            accepted.add(receipt);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
