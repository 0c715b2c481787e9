// Stand-in for the web sites that can't be reached from here: the shops, their price and review
// services and the report sites. Not their code: an HTTP server that answers a proxy's requests
// with the saved file for the request's host, path and query under a folder, and 404 when there
// is none ("http://p.3.cn/prices/mgets?skuIds=J_100" is <folder>/p.3.cn/prices/mgets?skuIds=J_100).
//
// Start: java stubs/SiteStub.java <port> <folder>
// then give the crawler -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SiteStub {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path root = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        System.out.println("SiteStub serves " + root + " on port " + port);
    }

    static void answer(HttpExchange exchange, Path root) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = uri.getRawPath().endsWith("/") ? uri.getRawPath() + "index.html" : uri.getRawPath();
        String name = host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        Path file = root.resolve(name).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type",
                name.matches(".*\\.html?(\\?.*)?") ? "text/html; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
