/*
 * STAND-IN for the usage-log endpoint that W3wAndroidSDK posts its logs to, which can't be reached
 * here. It takes each form post (key, logs, source), prints its fields one a line and answers 200.
 *   java stubs/LogServer.java [port]      (default 8090; port 0 takes a free one)
 * and point the SDK at it with -Delnevia.logs.url=http://localhost:<port>/log
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LogServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8090), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("received " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            for (String field : body.split("&")) {
                String[] nameValue = field.split("=", 2);
                System.out.println(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8) + "="
                        + (nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : ""));
            }
            System.out.println("end");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Log stand-in listening on port " + server.getAddress().getPort());
    }
}
