/*
 * Stand-in for the app's database server (GOSU_Settings.WEBSITE), which can't be had here. A small
 * HTTP server on this machine, built on the JDK's own HttpServer, that serves the protocol the app
 * reads from the data files in stubs/data: one folder a database, holding a file "version" and one
 * "<table>.txt" a table, one row a line. Every answer is computed from those files:
 *   ?db=N                      line 1 N's version, line 2 the number of rows in all its tables
 *   ?db=N&version=V&file=T     the rows of table T, when V is N's version
 * Anything else gets 404. The app reaches it through the JVM's http.proxyHost and http.proxyPort
 * settings, so the site's name stays as the code gives it.
 *
 * Run alone: java stubs/gosu_server/Database_Server.java [port] [data folder]
 */
package gosu_server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class Database_Server
{
    private final HttpServer server;
    private final Path data;

    private Database_Server(Path data, int port) throws IOException
    {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static Database_Server start(Path data, int port) throws IOException
    {
        return new Database_Server(data, port);
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = parse_query(exchange.getRequestURI().getRawQuery());
        String db = query.getOrDefault("db", "");
        Path folder = data.resolve(db);
        byte[] body = null;
        int status = 200;
        if(db.matches("[a-z_]+") && Files.isRegularFile(folder.resolve("version")))
        {
            String version = new String(Files.readAllBytes(folder.resolve("version")), StandardCharsets.UTF_8).trim();
            String table = query.get("file");
            if(table == null)
                body = (version + "\n" + count_rows(folder) + "\n").getBytes(StandardCharsets.UTF_8);
            else if(version.equals(query.get("version")) && table.matches("[a-z_]+")
                    && Files.isRegularFile(folder.resolve(table + ".txt")))
                body = Files.readAllBytes(folder.resolve(table + ".txt"));
        }
        if(body == null)
        {
            body = "not found\n".getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static long count_rows(Path folder) throws IOException
    {
        long rows = 0;
        try(DirectoryStream<Path> tables = Files.newDirectoryStream(folder, "*.txt"))
        {
            for(Path table : tables)
            {
                rows += Files.readAllLines(table, StandardCharsets.UTF_8).size();
            }
        }
        return rows;
    }

    private static Map<String, String> parse_query(String raw) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        if(raw != null)
        {
            for(String pair : raw.split("&"))
            {
                int equals = pair.indexOf('=');
                if(equals > 0)
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        Database_Server server = start(data, port);
        System.out.println("Database stand-in on 127.0.0.1:" + server.port() + ", serving " + data.toAbsolutePath()
                + ". Start the JVM that runs the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
