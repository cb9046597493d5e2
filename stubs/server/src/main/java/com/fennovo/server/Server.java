/*
 * Stand-in for the app's backend, which can't be had: a small working server on the JDK's HttpServer.
 * It keeps its data in memory (Store, loaded from seed.json) and answers the JSON and pages the app reads.
 */
package com.fennovo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class Server {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    public final AccountApi accounts;
    public final ExamApi exams;
    public final HomeApi home = new HomeApi(this);
    public final MenuApi menu = new MenuApi(this);

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        accounts = new AccountApi(this);
        new SecondApi(this);
        new TargetApi(this);
        exams = new ExamApi(this);
        new OfflineApi(this);
    }

    /** Starts the backend on 127.0.0.1; port 0 takes a free one. */
    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds a route; method "*" takes any method. A path ending in "/" takes every path below it, and
     * the part after it reaches the handler as request.rest (an id, say).
     */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Request request) throws Exception {
        Route best = null;
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equals(request.method)) continue;
            boolean match = r.path.endsWith("/") ? request.path.startsWith(r.path) : request.path.equals(r.path);
            if (match && (best == null || r.path.length() > best.path.length())) best = r;
        }
        if (best == null) return Reply.notFound();
        if (best.path.endsWith("/")) request.rest = request.path.substring(best.path.length());
        return best.handler.handle(request);
    }

    /** Runs the backend on the port given (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend on " + server.url());
    }
}
