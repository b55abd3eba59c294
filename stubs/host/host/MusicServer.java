/*
 * Stand-in for the music server of EffctsMusicSelect.startDownload (http://music.example/MovieMaker/),
 * which can't be had. Serves the 16 theme tracks theme_music_N.mp3 over HTTP on 127.0.0.1 only; each
 * track is a sine tone of its own pitch, 120 s long like the shipped default track, made on its first
 * request with this machine's ffmpeg.
 * start() points the app at it through the system property "music.server.url".
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicServer {

    static final String PATH = "/MovieMaker/";
    static HttpServer server;
    static File tracks;

    /** Starts the server once and returns its base URL, which the app then downloads from. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            tracks = Files.createTempDirectory("music-server").toFile();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext(PATH, MusicServer::serve);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        System.setProperty("music.server.url", url);
        return url;
    }

    static synchronized void serve(HttpExchange exchange) throws IOException {
        Matcher matcher = Pattern.compile("theme_music_(\\d+)\\.mp3")
                .matcher(exchange.getRequestURI().getPath().substring(PATH.length()));
        int number = matcher.matches() ? Integer.parseInt(matcher.group(1)) : 0;
        if (number < 1 || number > 16) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        File track = new File(tracks, "theme_music_" + number + ".mp3");
        if (!track.exists()) {
            Host.ffmpeg(track, "-f", "lavfi", "-i", "sine=frequency=" + (200 + 40 * number) + ":duration=120", "-q:a", "9");
        }
        byte[] body = Files.readAllBytes(track.toPath());
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
