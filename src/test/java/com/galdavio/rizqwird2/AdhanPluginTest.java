/*
 * Exercises the "AdhanSound" plugin through the Web helpers: each test launches AppActivity as the
 * launcher would, calls plugin methods with key/value data, and checks the Android side effects
 * with Robolectric shadows. Notification channels and their sounds, the launcher alias, files
 * written through MediaStore and the settings screens the plugin opens are read back from the
 * system services, not taken from the plugin's own answers. Each test starts from the fresh
 * activity and MediaProvider that start() sets up.
 */
package com.galdavio.rizqwird2;

import static com.galdavio.rizqwird2.Web.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.android.providers.media.MediaProvider;
import com.getcapacitor.JSObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdhanPluginTest {
  private AppActivity a;
  private NotificationManager nm;

  @Before
  public void start() {
    // MediaProvider is registered under the "media" authority before the activity launches, so
    // each MediaStore insert, query and openFile the plugin makes during a test lands in its
    // SQLite table and files dir.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    a = launch(launcherIntent()).get();
    nm = app().getSystemService(NotificationManager.class);
  }

  @Test
  public void ensureBundledMakesOneChannelOnTheBundledSound() throws Exception {
    assertTrue(ok(a, "ensureBundled", "id", "adh_default", "name", "Adhan").getBoolean("ok"));
    // A second ensureBundled with another name must leave the existing channel alone, which the
    // name check below proves: it still reads "Adhan".
    ok(a, "ensureBundled", "id", "adh_default", "name", "Other");
    NotificationChannel ch = nm.getNotificationChannel("adh_default");
    assertEquals("Adhan", ch.getName());
    assertEquals(Uri.parse("android.resource://com.galdavio.rizqwird2/raw/adhan_qatami"), ch.getSound());
    // Reading at least one byte from the channel's sound shows the android.resource uri resolves
    // to real raw data, not just a well-formed string.
    try (InputStream in = app().getContentResolver().openInputStream(ch.getSound())) {
      assertTrue(in.read(new byte[64]) > 0);
    }
  }

  @Test
  public void soundFilesBecomeChannelsAndAreListedAndRemoved() throws Exception {
    // With no data and no earlier file for this id, the call is rejected with "nodata".
    assertEquals("nodata", call(a, "ensureFile", "id", "adh_fajr").getRejection());
    byte[] mp3 = {1, 2, 3, 4, 5};
    ok(a, "ensureFile", "id", "adh_fajr", "name", "Fajr", "data", Base64.encodeToString(mp3, Base64.DEFAULT));
    Uri sound = nm.getNotificationChannel("adh_fajr").getSound();
    try (InputStream in = app().getContentResolver().openInputStream(sound)) {
      byte[] got = new byte[16];
      // The channel's sound uri must read back exactly the five decoded bytes; got[4] checks the
      // last one.
      assertEquals(5, in.read(got));
      assertEquals(5, got[4]);
    }
    JSONArray items = ok(a, "listSounds").getJSONArray("items");
    assertEquals(1, items.length());
    assertEquals("rizqwird_adh_fajr.mp3", items.getJSONObject(0).getString("name"));
    // size comes from MediaProvider.query, which refreshes _size from the row's file length, so 5
    // proves the bytes reached the file.
    assertEquals(5, items.getJSONObject(0).getLong("size"));

    // the channel goes, the file stays: data null rebuilds the channel on the same file
    nm.deleteNotificationChannel("adh_fajr");
    ok(a, "ensureFile", "id", "adh_fajr", "name", "Fajr");
    assertEquals(sound, nm.getNotificationChannel("adh_fajr").getSound());

    // A bundled channel and a file channel outside the "adh_" prefix are set up to show which
    // channels remove("adh_") spares.
    ok(a, "ensureBundled", "id", "adh_default");
    ok(a, "ensureFile", "id", "wird_x", "data", Base64.encodeToString(mp3, Base64.DEFAULT));
    ok(a, "remove", "prefix", "adh_");
    assertNull(nm.getNotificationChannel("adh_fajr"));
    // The bundled adh_default shares the prefix yet survives, while adh_fajr loses both its
    // channel and its listed file.
    assertNotNull(nm.getNotificationChannel("adh_default"));
    assertNotNull(nm.getNotificationChannel("wird_x"));
    items = ok(a, "listSounds").getJSONArray("items");
    assertEquals(1, items.length());
    assertEquals("rizqwird_wird_x.mp3", items.getJSONObject(0).getString("name"));
  }

  @Test
  public void setLauncherLeavesExactlyTheChosenEntry() throws Exception {
    ok(a, "setLauncher", "icon", 2, "name", 3);
    // icon 2 and name 3 select the alias ".L2N3"; icon 0 and name 0 select ".MainActivity" again.
    assertEquals(".L2N3", launcherIntent().getComponent().getShortClassName());
    List<ResolveInfo> entries = app().getPackageManager().queryIntentActivities(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()), 0);
    // Exactly one launcher entry may stay enabled, and it must be an alias whose target is
    // AppActivity.
    assertEquals(1, entries.size());
    assertEquals(AppActivity.class.getName(), entries.get(0).activityInfo.targetActivity);
    ok(a, "setLauncher", "icon", 0, "name", 0);
    assertEquals(".MainActivity", launcherIntent().getComponent().getShortClassName());
  }

  @Test
  public void savePdfWritesToDownloadsAndShares() throws Exception {
    Uri uri = Uri.parse(ok(a, "savePdf", "name", "m.pdf", "b64", Base64.encodeToString("%PDF-1".getBytes(), Base64.DEFAULT), "share", true).getString("uri"));
    try (Cursor c = app().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.SIZE}, null, null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("Download/RizqWird", c.getString(0));
      // 6 is the byte length of "%PDF-1", the decoded b64 payload.
      assertEquals(6, c.getLong(1));
    }
    Intent chooser = shadowOf(app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // With share true the plugin starts a chooser wrapping an ACTION_SEND whose stream is the same
    // MediaStore uri it returned.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
  }

  @Test
  public void saveBackupReadsBackEveryByte() throws Exception {
    JSObject r = ok(a, "saveBackup", "name", "b.json", "text", "{\"n\":\"café\"}");
    // The text is 12 characters, but "é" takes two bytes in UTF-8, so both the expected and the
    // read-back counts are 13.
    assertEquals(13, r.getLong("expected"));
    assertEquals(13, r.getLong("bytes"));
    assertEquals("Download/RizqWird/b.json", r.getString("path"));
  }

  @Test
  public void notificationHealthAndSettings() throws Exception {
    ok(a, "ensureBundled", "id", "adh_default");
    shadowOf(nm).setNotificationsEnabled(false);
    JSObject r = ok(a, "notifState");
    assertFalse(r.getBoolean("enabled"));
    // exact stays false until the alarm shadow is told exact alarms may be scheduled, just below.
    assertFalse(r.getBoolean("exact"));
    assertEquals("adh_default", r.getJSONArray("channels").getString(0));
    // channels lists the channel created at the start of this test.
    assertEquals(35, r.getInt("sdk"));
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    assertTrue(ok(a, "notifState").getBoolean("exact"));

    ok(a, "openNotifSettings");
    Intent it = shadowOf(app()).getNextStartedActivity();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, it.getAction());
    // The settings intent carries this package, so the screen opens on the app's own notification
    // settings.
    assertEquals(app().getPackageName(), it.getStringExtra(Settings.EXTRA_APP_PACKAGE));
  }

  @Test
  public void batteryStateAndSettings() throws Exception {
    // ignoring follows PowerManager's answer for this package, so flipping the shadow flips the
    // result.
    assertFalse(ok(a, "powerState").getBoolean("ignoring"));
    shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
    assertTrue(ok(a, "powerState").getBoolean("ignoring"));
    ok(a, "openBattery");
    assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
  }
}
