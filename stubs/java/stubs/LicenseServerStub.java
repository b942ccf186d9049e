/*
 * Stand-in for the licence server (http://authserver.example), which can't be reached here:
 * answers GET /checkAccessAutoGrace on 127.0.0.1:80 and, as a licence server stand-in must,
 * refuses every account with {"result":"success","type":0,"grace":0}. stubs/hosts points
 * authserver.example at this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServerStub {

    private final HttpServer server;

    public LicenseServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/checkAccessAutoGrace", exchange -> {
            byte[] body = "{\"result\":\"success\",\"type\":0,\"grace\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new LicenseServerStub();
        System.out.println("Licence server stand-in on 127.0.0.1:80, refusing every account");
    }
}
