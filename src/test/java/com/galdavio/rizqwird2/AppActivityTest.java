/*
 * Checks AppActivity as the host of the bridge. It starts through the launcher alias with the
 * bridge's web view as its content and hands out a pending notification or deep-link tap once
 * through takeTap. It tells the web layer about taps that arrive while it is open, asks the web
 * layer before finishing on back, and holds the keep-screen-on flag only while in front.
 */
package com.galdavio.rizqwird2;

import static com.galdavio.rizqwird2.Web.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

  /** Job 1, and the start command: the launcher's .MainActivity opens AppActivity with the plugin loaded. */
  @Test
  public void startsFromTheLauncher() throws Exception {
    AppActivity a = launch(launcherIntent()).get();
    // The web view must be the first child of the content frame, so the page is what the activity
    // shows.
    assertSame(a.getBridge().getWebView(), ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    // A plain launch carries no tap, so takeTap answers with an empty id.
    assertEquals("", ok(a, "takeTap").getString("id"));
    System.out.println("started " + a.getClass().getSimpleName() + " through " + a.getComponentName().getShortClassName()
        + ", showing the bridge's web view");
  }

  @Test
  public void tapsAreHandedOutOnce() throws Exception {
    AppActivity a = launch(launcherIntent().putExtra("rw_go", "go:wird")).get();
    assertEquals("go:wird", ok(a, "takeTap").getString("id"));
    // The second takeTap is empty because a tap is consumed by the first read.
    assertEquals("", ok(a, "takeTap").getString("id"));

    // The id is taken from extra.id inside the JSON string passed as LocalNotficationObject.
    a = launch(launcherIntent().putExtra("LocalNotficationObject", "{\"extra\":{\"id\":\"n7\"}}")).get();
    assertEquals("n7", ok(a, "takeTap").getString("id"));
    assertEquals("", ok(a, "takeTap").getString("id"));

    // both at once: rw_go wins; a notification without an id hands out nothing
    a = launch(launcherIntent().putExtra("rw_go", "go:adhkar").putExtra("LocalNotficationObject", "{\"extra\":{\"id\":\"n8\"}}")).get();
    assertEquals("go:adhkar", ok(a, "takeTap").getString("id"));
    a = launch(launcherIntent().putExtra("LocalNotficationObject", "{\"extra\":{}}")).get();
    assertEquals("", ok(a, "takeTap").getString("id"));
  }

  @Test
  public void relaunchWhileOpenTellsTheWebLayer() throws Exception {
    ActivityController<AppActivity> c = launch(launcherIntent());
    c.newIntent(launcherIntent().putExtra("LocalNotficationObject", "{\"extra\":{\"id\":\"n9\"}}"));
    shadowOf(Looper.getMainLooper()).idle();
    // newIntent on a running activity must call window.__ntap() in the page and still queue the
    // tap for takeTap.
    assertTrue(shadowOf(c.get().getBridge().getWebView()).getLastEvaluatedJavascript().contains("window.__ntap()"));
    assertEquals("n9", ok(c.get(), "takeTap").getString("id"));
  }

  @Test
  public void backFinishesUnlessTheWebLayerAnswersTrue() {
    for (String answer : new String[]{"true", "false", "null", null}) {
      AppActivity a = launch(launcherIntent()).get();
      a.onBackPressed();
      ShadowWebView w = shadowOf(a.getBridge().getWebView());
      assertTrue(w.getLastEvaluatedJavascript().contains("window.__back()"));
      // The web layer's answer arrives through the evaluate callback; only the string "true" keeps
      // the activity open, while "false", "null" and a null answer let it finish.
      w.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
      assertEquals(answer, !"true".equals(answer), a.isFinishing());
    }
  }

  @Test
  public void keepAwakeSetsAndClearsTheFlag() throws Exception {
    ActivityController<AppActivity> c = launch(launcherIntent());
    AppActivity a = c.get();
    ok(a, "keepAwake", "on", true);
    assertTrue(keptOn(a));
    ok(a, "keepAwake", "on", false);
    assertFalse(keptOn(a));
    ok(a, "keepAwake", "on", true);
    // Pausing clears the flag even though the web layer last asked for it on.
    c.pause();
    assertFalse(keptOn(a));
  }

  private static boolean keptOn(AppActivity a) {
    return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
  }
}
