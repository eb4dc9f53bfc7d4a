/*
 * Plain state for one forum module. The app settings set url and peopleDisabled, and ForumManager
 * sets config, user and expired; the methods only read it.
 */
package com.wellaren.model.forum;

/** A forum module of the app: where its forum is, its config, and the signed-in user. */
public class ForumModule
{
  public long id;
  public String url;
  public boolean peopleDisabled;
  public boolean expired;
  public Config config;
  public User user;

  public boolean isSignedIn()
  {
    // A user is set only by a successful refresh.
    return this.user != null;
  }

  /** Whether the forum refused the saved sign-in at the last refresh. */
  public boolean isExpired()
  {
    return this.expired;
  }

  public boolean canMessage()
  {
    // Only the exact string "1" enables the feature; "0", a missing flag or a config not yet
    // loaded give false.
    return this.config != null && "1".equals(this.config.messagesEnabled);
  }

  public boolean canConversation()
  {
    return this.config != null && "1".equals(this.config.conversationsEnabled);
  }

  public boolean isPeopleDisabled()
  {
    return this.peopleDisabled;
  }

  public static class Config
  {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;
  }

  public static class User
  {
    public long id;
    public String name;
    public String avatarUrl;
  }
}
