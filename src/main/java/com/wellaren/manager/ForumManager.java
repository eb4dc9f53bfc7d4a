/*
 * Holds the app's one ForumModule and fills it from the forum's HTTP API. ensureLoaded fetches the
 * config, refresh signs in and sets the user, and clearSession signs out. All three go through
 * request, which posts a form when given one and turns a 403 into null. The session token from a
 * sign-in is kept only here.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Talks to the module's forum over HTTP and keeps its session. */
public class ForumManager
{
  /**
   * Credentials used by refresh. They live only in memory, apart from the Credentials preferences,
   * and are set through saveCredentials or directly.
   */
  public String username;
  public String password;
  private final ForumModule module;
  private String session;

  public ForumManager(ForumModule module)
  {
    this.module = module;
  }

  public ForumModule load(long moduleId)
  {
    // Only the module given at construction is known; any other id gives null.
    return this.module.id == moduleId ? this.module : null;
  }

  /** Loads the forum's config into the module. */
  public void ensureLoaded(long moduleId) throws IOException, JSONException
  {
    ForumModule forum = load(moduleId);
    JSONObject json = new JSONObject(request(forum, "config", null));
    ForumModule.Config config = new ForumModule.Config();
    config.signUpEnabled = json.optString("signUpEnabled");
    config.guestPeopleEnabled = json.optString("guestPeopleEnabled");
    config.messagesEnabled = json.optString("messagesEnabled");
    config.conversationsEnabled = json.optString("conversationsEnabled");
    forum.config = config;
  }

  public boolean hasCredentials()
  {
    return this.username != null && this.password != null;
  }

  public void saveCredentials(String username, String password)
  {
    this.username = username;
    this.password = password;
  }

  /** Signs in with the saved credentials and loads the user; a refused sign-in leaves it expired. */
  public void refresh(long moduleId) throws IOException, JSONException
  {
    ForumModule forum = load(moduleId);
    // Reset first, so a run without credentials never keeps an old expired mark.
    forum.expired = false;
    if (!hasCredentials())
      return;
    String answer = request(forum, "signin", "username=" + URLEncoder.encode(this.username, "UTF-8")
        + "&password=" + URLEncoder.encode(this.password, "UTF-8"));
    if (answer == null)
    {
      forum.expired = true;
      return;
    }
    JSONObject json = new JSONObject(answer);
    // getJSONObject, getLong and getString throw JSONException when the answer lacks them, leaving
    // user and session unchanged. A missing avatarUrl just gives an empty string.
    JSONObject userJson = json.getJSONObject("user");
    ForumModule.User user = new ForumModule.User();
    user.id = userJson.getLong("id");
    user.name = userJson.getString("name");
    user.avatarUrl = userJson.optString("avatarUrl");
    this.session = json.getString("session");
    forum.user = user;
  }

  /** Ends the forum session; returns whether there was one to end. */
  public boolean clearSession(long moduleId)
  {
    if (this.session == null)
      return false;
    try
    {
      // A 403 returns null here and still counts as true. Any status other than 200 or 403 throws
      // in request and is logged, giving false. The finally block drops the session either way, so
      // a second call returns false without a request.
      request(load(moduleId), "signout", "session=" + URLEncoder.encode(this.session, "UTF-8"));
      return true;
    }
    catch (IOException e)
    {
      ErrorLogger.log(e);
      return false;
    }
    finally
    {
      this.session = null;
    }
  }

  /** Answers the body of a 200 answer, or null for a 403; any other status throws. */
  private static String request(ForumModule forum, String path, String form) throws IOException
  {
    // forum.url is joined to the path with no separator, so it must end in a slash for paths such
    // as signin.
    HttpURLConnection connection = (HttpURLConnection) new URL(forum.url + path).openConnection();
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    if (form != null)
    {
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream())
      {
        out.write(form.getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = connection.getResponseCode();
    if (status == HttpURLConnection.HTTP_FORBIDDEN)
      return null;
    if (status != HttpURLConnection.HTTP_OK)
      throw new IOException("Forum answered " + status + " to " + path);
    try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8"))
    {
      return scanner.useDelimiter("\\A").next();
    }
  }
}
