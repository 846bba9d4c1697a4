/*
 * Stand-in for the text-to-speech web service that VoiceRingerHook calls (no machine here reaches
 * it): a small HTTP server that speaks the "text" parameter of /cgi-user/tts/voicestts-nj with
 * Debian's espeak-ng and answers with the WAV. The phone reaches it as its HTTP proxy
 * (-Dhttp.proxyHost/-Dhttp.proxyPort), so the URL in the code stays as written.
 * Usage: TextToSpeechServer [port]   (default 8081, on 127.0.0.1)
 */
package stubs.tts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class TextToSpeechServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-user/tts/voicestts-nj", TextToSpeechServer::speak);
        server.start();
        System.out.println("Text-to-speech stand-in on 127.0.0.1:" + port);
    }

    static void speak(HttpExchange exchange) throws IOException {
        String text = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("text=")) {
                text = URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
            }
        }
        System.out.println("Speaking: " + text);
        Process espeak = new ProcessBuilder("espeak-ng", "--stdout", text).start();
        byte[] wav = espeak.getInputStream().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(wav.length > 0 ? 200 : 500, wav.length > 0 ? wav.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wav);
        }
    }
}
