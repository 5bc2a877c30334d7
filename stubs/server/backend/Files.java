// Replacement for the app's backend, which is not here: serves the files the app downloads
// (images such as the store map pins) from stubs/server of the checkout the server runs in.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A GET of /img/pin.png answers the bytes of stubs/server/img/pin.png.
 */
final class Files {

    /** The directory the paths are resolved in. */
    static final Path ROOT = Paths.get("stubs/server").toAbsolutePath().normalize();

    private Files() {
    }

    /**
     * Answers the file of path when there is one.
     *
     * @return whether it answered
     */
    static boolean serve(HttpExchange exchange, String path) throws IOException {
        Path file = ROOT.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(ROOT) || !java.nio.file.Files.isRegularFile(file)) return false;
        byte[] bytes = java.nio.file.Files.readAllBytes(file);
        String type = java.nio.file.Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
        return true;
    }
}
