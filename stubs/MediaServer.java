// A small working stand-in for the app's media server (Masterurl.URL), which can't be had here.
// It answers under /5dplayer/ what the app calls, from stubs/employees.csv and the files of stubs/uploads/.
// Start it from the project root: java stubs/MediaServer.java [port]   (default port 18089)
// The app reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class MediaServer {

    static final File EMPLOYEES = new File("stubs/employees.csv");
    static final File UPLOADS = new File("stubs/uploads");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/5dplayer/", MediaServer::handle);
        server.start();
        System.out.println("media server stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] part = ex.getRequestURI().getPath().substring("/5dplayer/".length()).split("/", -1);
        try {
            switch (part[0]) {
                case "Login":
                    send(ex, 200, login(part[1]));
                    break;
                case "UserDetail":
                    send(ex, 200, record("open", part[1], part[2]));
                    break;
                case "file_info":
                    send(ex, 200, record("play", part[1], part[2]));
                    break;
                case "ViewFile":
                    send(ex, 200, viewFile());
                    break;
                case "uploads":
                    File f = new File(UPLOADS, part[1]);
                    if (f.isFile()) {
                        sendBytes(ex, 200, Files.readAllBytes(f.toPath()));
                    } else {
                        send(ex, 404, status("0", "No such file: " + part[1]));
                    }
                    break;
                default:
                    send(ex, 404, status("0", "Unknown call: " + part[0]));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            send(ex, 400, status("0", "Missing part of the path"));
        }
    }

    static String login(String id) throws IOException {
        List<String> lines = Files.readAllLines(EMPLOYEES.toPath(), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] cell = line.split(",", -1);
            if (cell[0].equals(id)) {
                List<String> fields = new ArrayList<>();
                for (int i = 0; i < head.length; i++) {
                    fields.add(quote(head[i]) + ":" + quote(cell[i]));
                }
                return "{\"status\":\"1\",\"message\":\"Login successful\",\"data\":[{"
                        + String.join(",", fields) + "}]}";
            }
        }
        return status("0", "No employee with ID " + id);
    }

    static String record(String what, String user, String list) {
        for (String timestamp : list.split(",")) {
            if (!timestamp.isEmpty()) {
                System.out.println(what + " " + user + " " + timestamp);
            }
        }
        return status("1", "Recorded");
    }

    static String viewFile() {
        List<String> files = new ArrayList<>();
        File[] all = UPLOADS.listFiles(File::isFile);
        for (File f : all == null ? new File[0] : all) {
            files.add("{\"file\":" + quote(f.getName()) + ",\"is_update\":"
                    + quote(Instant.ofEpochMilli(f.lastModified()).toString()) + "}");
        }
        return "{\"status\":\"1\",\"message\":\"Files\",\"data\":[" + String.join(",", files) + "]}";
    }

    static String status(String status, String message) {
        return "{\"status\":" + quote(status) + ",\"message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        sendBytes(ex, code, json.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
