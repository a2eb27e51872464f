// Stand-in for the game's statistics server (not rebuilt here): it answers every POST /logs with 200
// and prints each event it gets. The manifest's STATISTICS_HOSTS meta-data (@string/statistics_hosts,
// http://127.0.0.1:8089) points the app at it. Run (test classpath): java com.valtavik.host.StatisticsServer [port]
package com.valtavik.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class StatisticsServer {
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public StatisticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/logs", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[StatisticsServer] " + exchange.getRequestURI().getQuery() + " " + event);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            events.add(event);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StatisticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }
}
