/*
 * Initialises Fresco first, then parses the raw settings into a palette and a single ForumModule,
 * which it hands to a new ForumManager. Activities reach these through the public fields after
 * casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.alasmarcompany.app.score.hero.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumModule;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/** The app: its theme and forum module come from res/raw/settings.json. */
public class ApplicationContext extends Application
{
  public Theme theme;
  public long forumModuleId;
  public ForumManager accountStore;
  public Credentials credentials;

  @Override
  public void onCreate()
  {
    super.onCreate();
    Fresco.initialize(this);
    JSONObject settings;
    try (InputStream in = getResources().openRawResource(R.raw.settings); Scanner scanner = new Scanner(in, "UTF-8"))
    {
      // The \\A delimiter matches only at the start of input, so next() returns the whole file as
      // one token. An empty file makes next() throw, which surfaces as the IllegalStateException
      // below.
      settings = new JSONObject(scanner.useDelimiter("\\A").next());
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Unreadable settings", e);
    }
    JSONObject palette = settings.optJSONObject("theme").optJSONObject("palette");
    this.theme = new Theme();
    this.theme.palette.PrimaryBgColor = palette.optString("PrimaryBgColor");
    this.theme.palette.ActionBarBgColor = palette.optString("ActionBarBgColor");
    JSONObject forumJson = settings.optJSONObject("forum");
    ForumModule forum = new ForumModule();
    // Missing keys fall back to 0, an empty string and false through the opt getters instead of
    // throwing.
    forum.id = forumJson.optLong("id");
    forum.url = forumJson.optString("url");
    forum.peopleDisabled = forumJson.optBoolean("peopleDisabled");
    this.forumModuleId = forum.id;
    this.accountStore = new ForumManager(forum);
    this.credentials = new Credentials(this);
  }

  public static class Theme
  {
    public final Palette palette = new Palette();

    public static class Palette
    {
      public String PrimaryBgColor;
      public String ActionBarBgColor;
    }
  }
}
