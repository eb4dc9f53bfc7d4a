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
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BackgroundTask;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class ForumAccountFragmentTest
{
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
    server = new ForumServer(file, 0);
    app = (ApplicationContext) RuntimeEnvironment.getApplication();
    app.theme.palette.PrimaryBgColor = palette;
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
    app.credentials.setUsername(module, username);
    app.credentials.setPassword(module, password);
  }

  private static MainActivity open()
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    await(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
    return activity;
  }

  private static void await(Supplier<Boolean> done)
  {
    long deadline = System.currentTimeMillis() + 10000;
    while (!done.get() && System.currentTimeMillis() < deadline)
    {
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
    card.getChildAt(rows(activity, cardId).indexOf(label) + 1).performClick();
    shadowOf(getMainLooper()).idle();
  }

  private static View header(Activity activity, int cardId, int viewId)
  {
    return ((ViewGroup) activity.findViewById(cardId)).getChildAt(0).findViewById(viewId);
  }

  private static int background(Activity activity)
  {
    return ((ColorDrawable) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
  }

  /** The next activity started from the app, checked to be of the class and to open. */
  private Intent opened(Class<? extends Activity> expected)
  {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
    Robolectric.buildActivity(expected, intent).setup();
    return intent;
  }

  @Test
  public void opensSignedOutWithProgressThenCards() throws Exception
  {
    startForum("LIGHT", "signUpEnabled=1", "guestPeopleEnabled=1", ALICE);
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

    assertRows(activity, R.id.card_account, "Sign in", "Sign up");
    assertEquals("Account", ((TextView) header(activity, R.id.card_account, R.id.card_header_title)).getText().toString());
    SimpleDraweeView avatar = (SimpleDraweeView) header(activity, R.id.card_account, R.id.card_header_ico);
    assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    assertEquals(app.getColor(R.color.theme_light_bg), background(activity));
    assertRows(activity, R.id.card_forum, "People", "Statistics");
    await(() -> progress.getVisibility() == View.GONE);
    assertEquals(View.GONE, progress.getVisibility());

    click(activity, R.id.card_forum, "People");
    opened(ForumPeopleActivity.class);
    click(activity, R.id.card_forum, "Statistics");
    opened(ForumStatisticsActivity.class);
  }
}
