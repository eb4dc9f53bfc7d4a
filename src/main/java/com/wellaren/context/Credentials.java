/*
 * Persists a user name and password per forum module in the private "credentials"
 * SharedPreferences. Keys are a prefix plus the module id, so module 5 uses username_5 and
 * password_5.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/** The user name and password saved for each forum module. */
public class Credentials
{
  private final SharedPreferences preferences;

  public Credentials(Context context)
  {
    this.preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
  }

  public String getUsername(ForumModule module)
  {
    return this.preferences.getString("username_" + module.id, null);
  }

  public String getPassword(ForumModule module)
  {
    return this.preferences.getString("password_" + module.id, null);
  }

  public void setUsername(ForumModule module, String username)
  {
    // apply() updates the in-memory preferences at once and writes to disk later, so a following
    // get sees the value. A null value removes the key.
    this.preferences.edit().putString("username_" + module.id, username).apply();
  }

  public void setPassword(ForumModule module, String password)
  {
    this.preferences.edit().putString("password_" + module.id, password).apply();
  }
}
