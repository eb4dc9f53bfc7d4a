/*
 * Drives MainActivity under Robolectric against a local ForumServer built per test from properties
 * lines. It checks the account and forum cards, the menu and the screens each row opens.
 * startForum must run first: it starts the server, sets the palette and points the app's only
 * ForumModule at the server. Loading finishes on BackgroundTask's executor thread, so helpers poll
 * with await before asserting.
 */
package com.wellaren.fragment.forum;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alasmarcompany.app.score.hero.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.TestApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BackgroundTask;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplicationContext.class)
public class ForumAccountFragmentTest
{
  /**
   * Account lines give the password, user id and avatar URL after account.NAME=. So alice signs in
   * with wonderland as user 1, and bob with builder as user 2.
   */
  private static final String ALICE = "account.alice=wonderland 1 http://localhost/alice.png";
  private static final String BOB = "account.bob=builder 2 http://localhost/bob.png";
  private ForumServer server;
  private ApplicationContext app;
  private ForumModule module;

  private void startForum(String palette, String... lines) throws Exception
  {
    File file = File.createTempFile("forum", ".properties");
    file.deleteOnExit();
    Files.write(file.toPath(), Arrays.asList(lines));
    // Port 0 lets the system choose a free port, which url() then reports.
    server = new ForumServer(file, 0);
    app = (ApplicationContext) RuntimeEnvironment.getApplication();
    // Set before any activity is built; Robolectric creates the application anew for each test, so
    // such changes do not carry over.
    app.theme.palette.PrimaryBgColor = palette;
    // The same object the ForumManager holds, so changing its url or peopleDisabled changes what
    // the app uses.
    module = app.accountStore.load(app.forumModuleId);
    module.url = server.url();
  }

  @After
  public void stopForum()
  {
    server.stop();
  }

  private void saveCredentials(String username, String password)
  {
    // Saved in the app's Credentials preferences under this module's id, not in ForumManager's
    // fields.
    app.credentials.setUsername(module, username);
    app.credentials.setPassword(module, password);
  }

  private static MainActivity open()
  {
    // setup() takes the activity through create, start and resume. The account card only becomes
    // visible once the first load has finished.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    await(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
    return activity;
  }

  private static void await(Supplier<Boolean> done)
  {
    // Gives up silently after 10 seconds of real time; callers assert afterwards, so a timeout
    // shows as a failed assertion.
    long deadline = System.currentTimeMillis() + 10000;
    while (!done.get() && System.currentTimeMillis() < deadline)
    {
      // Idling delivers results posted to the main looper, and the short real sleep lets the
      // executor thread progress between checks.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
  }

  private static List<String> rows(Activity activity, int cardId)
  {
    ViewGroup card = activity.findViewById(cardId);
    List<String> labels = new ArrayList<>();
    for (int i = 1; i < card.getChildCount(); i++)
      labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
    return labels;
  }

  private static void assertRows(Activity activity, int cardId, String... expected)
  {
    await(() -> rows(activity, cardId).equals(Arrays.asList(expected)));
    assertEquals(Arrays.asList(expected), rows(activity, cardId));
  }

  private static void click(Activity activity, int cardId, String label)
  {
    ViewGroup card = activity.findViewById(cardId);
    // The + 1 skips the header at child 0, and an absent label gives index -1 and so clicks the
    // header. Idling afterwards runs work the click posted.
    card.getChildAt(rows(activity, cardId).indexOf(label) + 1).performClick();
    shadowOf(getMainLooper()).idle();
  }

  private static View header(Activity activity, int cardId, int viewId)
  {
    return ((ViewGroup) activity.findViewById(cardId)).getChildAt(0).findViewById(viewId);
  }

  private static void assertAvatar(Activity activity, ImageRequest expected)
  {
    SimpleDraweeView avatar = (SimpleDraweeView) header(activity, R.id.card_account, R.id.card_header_ico);
    // Wraps the expected request in a fresh controller, so only the image request behind the
    // avatar has to match.
    assertTrue(((PipelineDraweeController) avatar.getController()).isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(expected).build()));
  }

  private static int background(Activity activity)
  {
    return ((ColorDrawable) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
  }

  private Intent opened(Class<? extends Activity> expected)
  {
    return opened(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), expected);
  }

  /** Checks that the intent is for the class and the module, and that the activity opens. */
  private Intent opened(Intent intent, Class<? extends Activity> expected)
  {
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
    Robolectric.buildActivity(expected, intent).setup();
    return intent;
  }

  @Test
  public void opensSignedOutWithProgressThenCards() throws Exception
  {
    startForum("LIGHT", "signUpEnabled=1", "guestPeopleEnabled=1", ALICE);
    // The gate task occupies BackgroundTask's single executor thread, so any task started
    // afterwards waits until countDown. Meanwhile the progress view must be visible and the
    // account card gone.
    CountDownLatch gate = new CountDownLatch(1);
    new BackgroundTask() {
      protected Object doInBackground()
      {
        try { gate.await(); } catch (InterruptedException e) { }
        return null;
      }
    }.execute();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View progress = activity.findViewById(R.id.progress);
    assertEquals(View.VISIBLE, progress.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
    gate.countDown();

    // With no credentials, signUpEnabled=1 adds Sign up and guestPeopleEnabled=1 shows People to
    // the signed-out user.
    assertRows(activity, R.id.card_account, "Sign in", "Sign up");
    assertEquals("Account", ((TextView) header(activity, R.id.card_account, R.id.card_header_title)).getText().toString());
    assertAvatar(activity, ImageRequest.fromUri(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)));
    assertEquals(app.getColor(R.color.theme_light_bg), background(activity));
    assertRows(activity, R.id.card_forum, "People", "Statistics");
    await(() -> progress.getVisibility() == View.GONE);
    assertEquals(View.GONE, progress.getVisibility());

    // Forum card rows start activities without a result code, so opened reads them from the
    // application's queue.
    click(activity, R.id.card_forum, "People");
    opened(ForumPeopleActivity.class);
    click(activity, R.id.card_forum, "Statistics");
    opened(ForumStatisticsActivity.class);
  }

  @Test
  public void darkPaletteGivesDarkLayoutsAndConfigHidesSignUpAndGuestPeople() throws Exception
  {
    startForum("DARK", "signUpEnabled=0", "guestPeopleEnabled=0", ALICE);
    MainActivity activity = open();
    // Both flags at 0 drop Sign up and, for a signed-out user, People; DARK gives the dark
    // background and avatar.
    assertRows(activity, R.id.card_account, "Sign in");
    assertRows(activity, R.id.card_forum, "Statistics");
    assertEquals(app.getColor(R.color.theme_dark_bg), background(activity));
    assertAvatar(activity, ImageRequest.fromUri(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)));
  }

  @Test
  public void peopleDisabledForTheModuleHidesPeople() throws Exception
  {
    startForum("LIGHT", "guestPeopleEnabled=1", ALICE);
    // Set before open so the first load sees it; it hides People even though the config allows
    // guests.
    module.peopleDisabled = true;
    assertRows(open(), R.id.card_forum, "Statistics");
  }

  @Test
  public void signInAndSignUpStartFromMainActivityAndTheirResultReloads() throws Exception
  {
    startForum("LIGHT", "signUpEnabled=1", "messagesEnabled=1", ALICE);
    MainActivity activity = open();
    click(activity, R.id.card_account, "Sign up");
    IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
    // 7 and 3 are the codes MainActivity.onActivityResult reloads on, so both screens must be
    // started from the activity for a result.
    assertEquals(7, signUp.requestCode);
    opened(signUp.intent, ForumSignUpActivity.class);
    click(activity, R.id.card_account, "Sign in");
    IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(3, signIn.requestCode);
    opened(signIn.intent, ForumSignInActivity.class);

    saveCredentials("alice", "wonderland");
    // Delivering RESULT_OK for the sign-in intent reloads through MainActivity. With credentials
    // now saved it signs in as alice. messagesEnabled=1 adds Messages, while the absent
    // conversations flag is served as "0" and keeps Conversations out.
    shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
    assertRows(activity, R.id.card_account, "Messages", "Profile", "Sign out");
  }

  @Test
  public void savedCredentialsSignInAndTheRowsOpenTheirScreens() throws Exception
  {
    startForum("LIGHT", "guestPeopleEnabled=0", "messagesEnabled=1", "conversationsEnabled=1", ALICE, BOB);
    saveCredentials("bob", "builder");
    MainActivity activity = open();
    // Signed in, People shows although guestPeopleEnabled=0, and the header carries bob's name and
    // avatar from his account line.
    assertRows(activity, R.id.card_account, "Messages", "Conversations", "Profile", "Sign out");
    assertRows(activity, R.id.card_forum, "People", "Statistics");
    assertEquals("bob", ((TextView) header(activity, R.id.card_account, R.id.card_header_title)).getText().toString());
    assertAvatar(activity, ImageRequest.fromUri("http://localhost/bob.png"));

    click(activity, R.id.card_account, "Messages");
    opened(ForumMessageActivity.class);
    click(activity, R.id.card_account, "Conversations");
    opened(ForumConversationActivity.class);
    click(activity, R.id.card_account, "Profile");
    Intent profile = opened(ForumProfileActivity.class);
    // The profile intent carries bob's name and id 2 from the BOB line.
    assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
    assertEquals(2L, profile.getLongExtra("ARG_USER_ID", -1));
  }

  @Test
  public void signOutAsksThenForgetsTheUserCredentialsAndSession() throws Exception
  {
    startForum("LIGHT", "signUpEnabled=1", ALICE);
    saveCredentials("alice", "wonderland");
    MainActivity activity = open();
    assertRows(activity, R.id.card_account, "Profile", "Sign out");
    // The automatic sign-in left exactly one session on the server.
    assertEquals(1, server.sessions.size());

    click(activity, R.id.card_account, "Sign out");
    AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Sign out of the forum?", shadowOf(prompt).getMessage().toString());
    // Cancelling the prompt changes nothing: the rows and the saved user name stay.
    prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertRows(activity, R.id.card_account, "Profile", "Sign out");
    assertEquals("alice", app.credentials.getUsername(module));

    click(activity, R.id.card_account, "Sign out");
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Confirming signs out: the rows return to the signed-out set and both saved credentials are
    // gone. The server has also dropped the session through /signout.
    assertRows(activity, R.id.card_account, "Sign in", "Sign up");
    assertNull(app.credentials.getUsername(module));
    assertNull(app.credentials.getPassword(module));
    assertTrue(server.sessions.isEmpty());
  }

  @Test
  public void refreshAfterTheFirstLoadSignsInWithCredentialsSavedMeanwhile() throws Exception
  {
    startForum("LIGHT", ALICE);
    MainActivity activity = open();
    assertRows(activity, R.id.card_account, "Sign in");
    // Search starts hidden for a plain signed-out start.
    assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    saveCredentials("alice", "wonderland");
    // The refresh item loads again and picks up credentials saved after the first load.
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    assertRows(activity, R.id.card_account, "Profile", "Sign out");
  }

  @Test
  public void searchWhenSignedInHasWhiteIconsOnADarkBarAndOpensTheSearch() throws Exception
  {
    startForum("DARK", ALICE);
    saveCredentials("alice", "wonderland");
    // The first activity only waits for sign-in; the menu checked belongs to a second activity
    // opened afterwards.
    assertRows(open(), R.id.card_account, "Profile", "Sign out");
    MainActivity activity = open();
    MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
    assertTrue(search.isVisible());
    assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
    assertEquals(R.drawable.ic_refresh_white_24dp,
        shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("derby", true);
    // Submitting the query opens the search screen with it as ARG_SEARCH_QUERY and collapses the
    // search view.
    Intent intent = opened(ForumSearchActivity.class);
    assertEquals("derby", intent.getStringExtra("ARG_SEARCH_QUERY"));
    assertFalse(search.isActionViewExpanded());
  }

  @Test
  public void wrongPasswordLeavesTheUserSignedOutAndExpiredWithSearchInBlackOnALightBar() throws Exception
  {
    startForum("LIGHT", ALICE, BOB);
    // With a wrong password the server answers 403, so refresh marks the module expired and the
    // user stays signed out.
    saveCredentials("alice", "rabbit");
    // Set before open so MainActivity colours the action bar white. ColorUtils.getIconColor gives
    // black for it (brightness 255), matching the black search icon expected below.
    app.theme.palette.ActionBarBgColor = "#FFFFFF";
    assertRows(open(), R.id.card_account, "Sign in");
    assertTrue(module.isExpired());
    MenuItem search = shadowOf(open()).getOptionsMenu().findItem(R.id.menu_search);
    // Unlike a plain signed-out start, an expired sign-in leaves search visible.
    assertTrue(search.isVisible());
    assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
  }
}
