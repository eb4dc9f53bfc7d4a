/*
 * Shows the forum account fragment as the whole content, with the action bar coloured from the app
 * theme. Sign-in and sign-up results and onForumSignOut all go through reloadForumAccount. It
 * finds the fragment by the tag used when adding it and passes it the result.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumAccountFragment;

/** The launcher: shows the account screen of the app's forum module. */
public class MainActivity extends AppCompatActivity
{
  private static final String TAG_FORUM_ACCOUNT = "forum_account";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ApplicationContext context = (ApplicationContext) getApplicationContext();
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.theme.palette.ActionBarBgColor)));
    // On recreation the fragment manager restores the fragment itself, so adding it again here
    // would stack a second copy.
    if (savedInstanceState == null)
    {
      Bundle arguments = new Bundle();
      arguments.putLong("ARG_MODULE_ID", context.forumModuleId);
      Fragment fragment = new ForumAccountFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG_FORUM_ACCOUNT).commit();
    }
  }

  /** Sign-in (3) and sign-up (7) results make the account screen load the account again. */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3 || requestCode == 7)
      reloadForumAccount(resultCode, data);
  }

  public void onForumSignOut()
  {
    reloadForumAccount(RESULT_OK, null);
  }

  private void reloadForumAccount(int resultCode, Intent data)
  {
    // Calls the fragment's onActivityResult directly with code 111 rather than through the
    // framework; with no fragment under the tag nothing happens.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FORUM_ACCOUNT);
    if (fragment != null)
      fragment.onActivityResult(111, resultCode, data);
  }
}
