/*
 * Drives the follow-up scheduling behind the plugin's armAfter call and AfterReceiver. Items with
 * a time t, a kind k and a channel ch become stored events, and only the nearest event is armed as
 * a single alarm. fire() plays that alarm at its time; the receiver then runs the event, clears or
 * posts notifications and arms the next event. The clock is pinned at NOW, so each expected
 * trigger time is an exact sum of offsets.
 */
package com.galdavio.rizqwird2;

import static com.galdavio.rizqwird2.Web.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AfterReceiverTest {
  /**
   * A fixed clock; every trigger time below is NOW plus a sum of offsets.
   */
  private static final long NOW = 1_800_000_000_000L;

  private AppActivity a;
  private NotificationManager nm;
  private ShadowAlarmManager alarms;

  @Before
  public void start() {
    a = launch(launcherIntent()).get();
    SystemClock.setCurrentTimeMillis(NOW);
    nm = app().getSystemService(NotificationManager.class);
    alarms = shadowOf(app().getSystemService(AlarmManager.class));
    // The adhan channels that the items name are created up front so post() can notify on them.
    for (String ch : new String[]{"adh_fajr", "adh_dhuhr"}) nm.createNotificationChannel(new NotificationChannel(ch, ch, NotificationManager.IMPORTANCE_HIGH));
  }

  private static JSONObject item(long t, String k, String ch) throws Exception {
    // p is the text that shows up in the follow-up's title, "أذان الظهر", as the second test
    // checks.
    return new JSONObject().put("t", t).put("k", k).put("ch", ch).put("p", "الظهر");
  }

  private void post(int id, String channel) {
    nm.notify(id, new Notification.Builder(app(), channel).setSmallIcon(android.R.drawable.ic_dialog_info).build());
  }

  /** The one alarm set, fired at its time as the phone would. */
  private void fire(long expectedAt) throws Exception {
    // Exactly one alarm must be pending: the receiver keeps a single alarm, for the nearest event.
    List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
    assertEquals(1, set.size());
    assertEquals(expectedAt, set.get(0).triggerAtTime);
    // The clock is moved to the trigger time before send(), so the receiver runs at the event's
    // own time.
    SystemClock.setCurrentTimeMillis(expectedAt);
    set.get(0).operation.send();
    // Idling the main looper delivers the broadcast the PendingIntent sent before any assertion
    // runs.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void armAfterKeepsFreshItemsAndArmsTheNearest() throws Exception {
    JSONArray items = new JSONArray(Arrays.asList(item(NOW + 60000, "slw", "adh_fajr"),
        item(NOW + 120000, "adhan", "adh_dhuhr"), item(NOW - 5001, "adhan", "adh_fajr")));
    assertEquals(3, ok(a, "armAfter", "items", items.toString()).getInt("n"));
    List<JSONObject> ev = AfterReceiver.load(app());
    assertEquals(3, ev.size());
    assertEquals("dm", ev.get(0).getString("k"));
    // The 'slw' item at +60000 yields a 'dm' 13500 ms later (12000 + 1500), and the 'adhan' at
    // +120000 yields an 'af' 184000 ms later (180000 + 4000); events are stored sorted by t.
    assertEquals(NOW + 60000 + 12000 + 1500, ev.get(0).getLong("t"));
    assertEquals("cs", ev.get(1).getString("k"));
    assertEquals("af", ev.get(2).getString("k"));
    assertEquals(NOW + 120000 + 180000 + 4000, ev.get(2).getLong("t"));
    assertEquals(AfterReceiver.A_TICK, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    // The armed alarm is the earliest event: 60000 + 13500 = 73500 ms ahead.
    fire(NOW + 73500);
  }

  @Test
  public void followUpsRunFromTheAlarmToTheReplayedAdhan() throws Exception {
    // Three notifications stand beforehand: an adhan on id 5, an earlier follow-up and an earlier
    // replay; the steps below show which of them each event clears.
    post(5, "adh_dhuhr");
    post(AfterReceiver.ID_AFTER, "adh_after");
    post(AfterReceiver.ID_REPLAY, "adh_dhuhr");
    ok(a, "armAfter", "items", new JSONArray().put(item(NOW, "adhan", "adh_dhuhr")).toString());

    // 'cs' at the adhan: the previous follow-up and replay go, the adhan stays; 'af' is re-armed
    fire(NOW + 1000);
    ShadowNotificationManager notes = shadowOf(nm);
    assertNull(notes.getNotification(AfterReceiver.ID_AFTER));
    assertNull(notes.getNotification(AfterReceiver.ID_REPLAY));
    assertNotNull(notes.getNotification(5));

    // 'af' when the sound is over: the adhan goes, the silent follow-up comes with its replay button
    fire(NOW + 184000);
    assertNull(notes.getNotification(5));
    Notification after = notes.getNotification(AfterReceiver.ID_AFTER);
    assertEquals(AfterReceiver.CH_AFTER, after.getChannelId());
    assertEquals(app().getResources().getIdentifier("ic_stat_rizq", "drawable", app().getPackageName()), after.getSmallIcon().getResId());
    // The follow-up must use the ic_stat_rizq drawable, not the app icon.
    assertNotEquals(app().getApplicationInfo().icon, after.getSmallIcon().getResId());
    assertNull(nm.getNotificationChannel(AfterReceiver.CH_AFTER).getSound());
    assertEquals("أذان الظهر", after.extras.getString(Notification.EXTRA_TITLE));
    // After 'af' no event is left, so no alarm remains.
    assertTrue(alarms.getScheduledAlarms().isEmpty());

    // Sending the first action reposts the adhan on its own channel under ID_REPLAY, set to time
    // out after 183000 ms.
    after.actions[0].actionIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    Notification replay = notes.getNotification(AfterReceiver.ID_REPLAY);
    assertEquals("adh_dhuhr", replay.getChannelId());
    assertEquals(183000, replay.getTimeoutAfter());
  }

  @Test
  public void slowAdhanOnlyClearsItsChannelAndKeepsTheFollowUp() throws Exception {
    post(9, "adh_fajr");
    post(AfterReceiver.ID_AFTER, "adh_fajr");
    post(10, "adh_dhuhr");
    ok(a, "armAfter", "items", new JSONArray().put(item(NOW, "slw", "adh_fajr")).toString());
    // The 'slw' event fires 13500 ms in. Of the notifications on adh_fajr, id 9 goes, but ID_AFTER
    // stays even though it sits on the same channel; id 10 on adh_dhuhr is untouched.
    fire(NOW + 13500);
    ShadowNotificationManager notes = shadowOf(nm);
    assertNull(notes.getNotification(9));
    assertNotNull(notes.getNotification(AfterReceiver.ID_AFTER));
    assertNotNull(notes.getNotification(10));
  }

  @Test
  public void bootReArmsAndLateEventsAreDropped() throws Exception {
    // Events are stored directly, without armAfter: one 600001 ms late and one 50000 ms ahead.
    AfterReceiver.save(app(), Arrays.asList(item(NOW - 600001, "cs", null), item(NOW + 50000, "cs", null)));
    post(AfterReceiver.ID_AFTER, "adh_after");
    // The boot broadcast makes the receiver reload the store and re-arm; fire() then finds a
    // single alarm, for the future event.
    app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    fire(NOW + 50000);
    assertNull(shadowOf(nm).getNotification(AfterReceiver.ID_AFTER));
    // Once that event has run, the store is empty, so the late event was not kept either.
    assertTrue(AfterReceiver.load(app()).isEmpty());
  }
}
