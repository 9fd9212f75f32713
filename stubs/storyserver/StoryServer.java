package storyserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the story maker's video server, which cannot be had: serves a folder over HTTP on
 * this machine's loopback address. Each sub-folder is a category and each file in it a story video.
 * GET /videos?category=ID answers {"data":[{"categoryId","categoryName","url"}]} for that category,
 * or for all with an empty ID; GET /ID/FILE answers the file.
 */
public class StoryServer {

    /** Starts serving folder on a free port and returns the base URL, ending with a slash. */
    public static String start(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/videos")) {
                    String query = exchange.getRequestURI().getQuery();
                    String category = query == null ? "" : query.replaceFirst("^category=", "");
                    send(exchange, 200, list(folder, category).getBytes(StandardCharsets.UTF_8));
                } else {
                    File file = new File(folder, path);
                    if (file.isFile()) {
                        send(exchange, 200, Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, new byte[0]);
                    }
                }
            }
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    static String list(File folder, String category) {
        List<Map<String, String>> data = new ArrayList<>();
        File[] categories = folder.listFiles(File::isDirectory);
        Arrays.sort(categories);
        for (File dir : categories) {
            if (!category.isEmpty() && !category.equals(dir.getName())) continue;
            File[] videos = dir.listFiles(File::isFile);
            Arrays.sort(videos);
            for (File video : videos) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("categoryId", dir.getName());
                item.put("categoryName", dir.getName());
                item.put("url", dir.getName() + "/" + video.getName());
                data.add(item);
            }
        }
        return new Gson().toJson(Collections.singletonMap("data", data));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
