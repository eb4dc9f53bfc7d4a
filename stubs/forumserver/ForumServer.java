/*
 * Stand-in for the forum's HTTP server (not the real forum software), on this machine's loopback.
 * It reads the forum's config and accounts from a properties file:
 *   signUpEnabled, guestPeopleEnabled, messagesEnabled, conversationsEnabled = "1" or "0"
 *   account.NAME = PASSWORD ID AVATAR_URL
 * GET /config answers the config; POST /signin (username, password) answers the user and a new
 * session, or 403 for a wrong password or unknown name; POST /signout (session) forgets the session.
 * By hand: java -cp target/classes forumserver.ForumServer stubs/forum.properties 8080
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer
{
  public final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private final Properties forum = new Properties();
  private final HttpServer http;

  public ForumServer(File file, int port) throws IOException
  {
    try (Reader reader = new FileReader(file, StandardCharsets.UTF_8))
    {
      forum.load(reader);
    }
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/config", exchange -> answer(exchange, 200, "{" + String.join(",",
        field("signUpEnabled"), field("guestPeopleEnabled"), field("messagesEnabled"), field("conversationsEnabled")) + "}"));
    http.createContext("/signin", this::signIn);
    http.createContext("/signout", exchange ->
        answer(exchange, sessions.remove(String.valueOf(form(exchange).get("session"))) ? 200 : 404, "{}"));
    http.start();
  }

  public String url()
  {
    return "http://localhost:" + http.getAddress().getPort() + "/";
  }

  public void stop()
  {
    http.stop(0);
  }

  private void signIn(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = form(exchange);
    String account = forum.getProperty("account." + form.get("username"));
    String[] parts = account == null ? null : account.trim().split("\\s+", 3);
    if (parts == null || !parts[0].equals(form.get("password")))
    {
      answer(exchange, 403, "{}");
      return;
    }
    String session = UUID.randomUUID().toString();
    sessions.add(session);
    answer(exchange, 200, "{\"session\":" + quote(session) + ",\"user\":{\"id\":" + Long.parseLong(parts[1])
        + ",\"name\":" + quote(form.get("username")) + ",\"avatarUrl\":" + quote(parts.length > 2 ? parts[2] : "") + "}}");
  }

  private String field(String name)
  {
    return quote(name) + ":" + quote(forum.getProperty(name, "0"));
  }

  private static String quote(String value)
  {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static Map<String, String> form(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
    {
      String[] keyValue = pair.split("=", 2);
      if (keyValue.length == 2)
        form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
    }
    return form;
  }

  private static void answer(HttpExchange exchange, int status, String json) throws IOException
  {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException
  {
    System.out.println("Forum stand-in at " + new ForumServer(new File(args[0]), Integer.parseInt(args[1])).url());
  }
}
