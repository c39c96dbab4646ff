/*
 * Stand-in for the SMS channel server that the purchase kit (com.garsario.channel) asks before it charges.
 * The real server is a billing service and is not rebuilt: this one answers GET /channel?id=N with the
 * record of channel N from a channels file ([id] sections of key=value lines), 404 for an unknown id.
 * Start: java -cp target/classes channelserver.ChannelServer [port] [channels file]
 */
package channelserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class ChannelServer {
    private final HttpServer server;

    public ChannelServer(int port, Map<String, String> records) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/channel", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
            String record = records.get(id);
            byte[] body = (record == null ? "unknown channel " + id : record).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(record == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** [id] starts a channel's record; the lines after it, up to the next [id], are its record */
    public static Map<String, String> read(String text) {
        Map<String, String> records = new HashMap<>();
        String id = null;
        StringBuilder record = new StringBuilder();
        for (String line : (text + "\n[]").split("\n")) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                if (id != null) {
                    records.put(id, record.toString());
                }
                id = line.substring(1, line.length() - 1);
                record.setLength(0);
            } else if (id != null && !line.isEmpty() && !line.startsWith("#")) {
                record.append(line).append('\n');
            }
        }
        return records;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String file = args.length > 1 ? args[1] : "stubs/channelserver/channels.txt";
        new ChannelServer(port, read(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        System.out.println("channel server on 127.0.0.1:" + port);
    }
}
