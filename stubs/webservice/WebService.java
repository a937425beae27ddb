// Stand-in for the app's web service (the developer's server, not available here): serves the
// JSON files beside this file (stubs/webservice) on 127.0.0.1, each under its file name, as the
// Retrofit services of MoreAppsActivity and PremiumActivity ask for them.
// Start: java stubs/webservice/WebService.java [port]   (the string website_link names port 8765)
package webservice;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebService {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            byte[] body = file.isFile() && file.getName().endsWith(".json") ? Files.readAllBytes(file.toPath()) : null;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, new File("stubs/webservice"));
        System.out.println("Serving stubs/webservice on http://127.0.0.1:" + port + "/");
    }
}
