/*
 * Stand-in for the fixture-library server (the host of LibraryListTask.librariesUrl,
 * "?action=LibrarySSL_getLibraries", and of the download paths it hands out), which can't be had.
 * It serves a folder on this machine (127.0.0.1, a free port): every sub-folder is a brand, every
 * .ssl2 file in it a library. The list reply is {"librariesSSL":[{name, brand, type, date, size,
 * downloadPath}...]} with size and date (dd/MM/yyyyHH:mm:ss) taken from the file, and each file is
 * served at its download path, /libraries/<brand>/<file>. Point the app at it with the system
 * property mydmxgo.services = getBaseUrl() (read by app.http.ServiceHosts), or, for runs that
 * need the other stand-ins too, mount handle() on ServiceStubs' one server without start().
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class LibraryServer {

    private static final String FILES = "/libraries/";

    private final File folder;
    private HttpServer server;

    public LibraryServer(File folder) {
        this.folder = folder;
    }

    public LibraryServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves one request; mount it on another stand-in's server with ServiceStubs.context("/", server::handle). */
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.startsWith(FILES)) {
            File file = new File(folder, path.substring(FILES.length()));
            boolean inFolder = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
            if (inFolder && file.isFile() && file.getName().endsWith(".ssl2")) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } else if ("action=LibrarySSL_getLibraries".equals(query)) {
            reply(exchange, 200, listLibraries("http://" + exchange.getRequestHeaders().getFirst("Host")));
        } else {
            reply(exchange, 400, new byte[0]);
        }
    }

    private byte[] listLibraries(String host) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss", Locale.US);
        ObjectNode root = mapper.createObjectNode();
        ArrayNode list = root.putArray("librariesSSL");
        File[] brands = folder.listFiles(File::isDirectory);
        Arrays.sort(brands);
        for (File brand : brands) {
            File[] files = brand.listFiles((dir, name) -> name.endsWith(".ssl2"));
            Arrays.sort(files);
            for (File file : files) {
                ObjectNode entry = list.addObject();
                entry.put("name", file.getName());
                entry.put("brand", brand.getName());
                entry.put("type", "0");
                entry.put("date", dateFormat.format(new Date(file.lastModified())));
                entry.put("size", file.length());
                entry.put("downloadPath", host + FILES + brand.getName() + "/" + file.getName());
            }
        }
        return mapper.writeValueAsString(root).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
