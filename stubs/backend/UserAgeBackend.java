package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the user-age backend that RequestBotSdkUtil.requestUserAgeInfo calls: an HTTP server
 * on loopback, on a free port. It answers 401 unless the request carries "Authorization: bearer
 * <api token>", and otherwise the age of the user whose access token is in the accessToken header.
 */
public class UserAgeBackend {
    private final HttpServer server;

    public UserAgeBackend(String apiToken, Map<String, Integer> agesByAccessToken) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!("bearer " + apiToken).equals(authorization)) {
                exchange.sendResponseHeaders(401, -1);
            } else {
                Integer age = agesByAccessToken.get(exchange.getRequestHeaders().getFirst("accessToken"));
                byte[] body = (age == null ? "{\"status\":1,\"msg\":\"unknown user\"}"
                        : "{\"status\":0,\"msg\":\"ok\",\"data\":{\"age\":" + age + "}}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * The URL to give RequestBotSdkUtil through the system property botsdk.userAgeUrl.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/saiya/v1/proxy/getcertdata";
    }

    public void stop() {
        server.stop(0);
    }
}
