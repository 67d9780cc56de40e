// Stand-in for the campus network's login portal (the gateway), which can't be had here.
// It listens on 127.0.0.1 and keeps which client addresses are logged in. Start it with
//   java stubs/gateway/Gateway.java PORT user:password...
package gateway;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Gateway {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("gateway on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // port 0 takes a free one; each account is user:password
    public static HttpServer start(int port, String... accounts) throws IOException {
        Map<String, String> passwords = new HashMap<>();
        for (String account : accounts) {
            String[] pair = account.split(":", 2);
            passwords.put(pair[0], pair[1]);
        }
        Map<InetAddress, String> loggedIn = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            InetAddress client = exchange.getRemoteAddress().getAddress();
            String page;
            if (exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = new HashMap<>();
                for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                    String[] pair = field.split("=", 2);
                    form.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
                }
                String user = form.get("DDDDD");
                if (passwords.containsKey(user) && passwords.get(user).equals(form.get("upass"))) {
                    loggedIn.put(client, user);
                    page = "<p>You have successfully logged in.</p>";
                } else {
                    page = "<p>Wrong account or password, please login again.</p>";
                }
            } else if (loggedIn.containsKey(client)) {
                page = "<p>Account: " + loggedIn.get(client) + "</p><p>Balance: 0.00 RMB</p>";
            } else {
                page = "<form method=\"post\"><input name=\"DDDDD\"><input name=\"upass\" type=\"password\">"
                        + "<input type=\"hidden\" name=\"v4serip\" value=\"" + client.getHostAddress() + "\"></form>";
            }
            byte[] body = page.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
