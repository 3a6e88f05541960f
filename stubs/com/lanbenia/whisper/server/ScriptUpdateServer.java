package com.lanbenia.whisper.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's script update server. On 127.0.0.1 at the given port (81 for the
 * launcher) it answers GET /yunyin?ins=GetScriptVersion with "<download url>|<version>" and serves
 * the script file at that url. The version is read from the file's own trailer: its last 8 bytes
 * are the version and the CRC32 of the rest, both little-endian.
 */
public class ScriptUpdateServer {
    private final HttpServer server;
    private final byte[] script;

    public ScriptUpdateServer(int port, Path scriptFile) throws IOException {
        script = Files.readAllBytes(scriptFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/yunyin", this::version);
        server.createContext("/Csharp_Update.dll", exchange -> send(exchange, script));
    }

    public int version() {
        int at = script.length - 8;
        return (script[at] & 0xff) | (script[at + 1] & 0xff) << 8 | (script[at + 2] & 0xff) << 16 | (script[at + 3] & 0xff) << 24;
    }

    private void version(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (!"ins=GetScriptVersion".equals(query)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Csharp_Update.dll";
        send(exchange, (url + "|" + version()).getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server on port 81 with the script file given as the first argument. */
    public static void main(String[] args) throws IOException {
        ScriptUpdateServer server = new ScriptUpdateServer(81, Path.of(args[0]));
        server.start();
        System.out.println("script update server on 127.0.0.1:81, version " + server.version());
    }
}
