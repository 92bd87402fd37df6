/*
 * Tests the home-screen widgets: each test places widgets as a launcher would, pushes the data the
 * web layer sends through setWidget, and reads the resulting views back through the app widget
 * shadow. push() builds one fixed day, 10 March 2026 in Cairo at noon, with prayers for today and
 * tomorrow, Gregorian and Hijri labels, a 30-day Hijri month and a wallet. Every expected label,
 * cell and colour follows from those inputs. The tick alarm, the empty-data fallbacks, the tap
 * deep links and the contrast and palette helpers are checked against the same fixture.
 */
package com.galdavio.rizqwird2;

import static com.galdavio.rizqwird2.Web.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class PrayerWidgetTest {
  /**
   * KEYS, LABELS and HM are parallel: entry i holds one prayer's key, Arabic label, and hour and
   * minute, in day order.
   */
  private static final String[] KEYS = {"fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"};
  private static final String[] LABELS = {"الفجر", "الشروق", "الظهر", "العصر", "المغرب", "العشاء"};
  private static final int[][] HM = {{4, 45}, {6, 10}, {12, 5}, {15, 25}, {17, 55}, {19, 15}};

  private AppActivity a;
  private ShadowAppWidgetManager widgets;

  /** Cairo time on 10 March 2026 (20 Ramadan 1447) plus days. */
  private static long at(int days, int h, int m) {
    // days is added straight to the day of month, so this works only while 10 + days is a valid
    // March day; the tests use 0 and 1.
    return ZonedDateTime.of(2026, 3, 10 + days, h, m, 0, 0, ZoneId.of("Africa/Cairo")).toInstant().toEpochMilli();
  }

  @Before
  public void start() {
    // The clock is set before launch; at noon, dhuhr at 12:05 is the next prayer in every
    // expectation below.
    SystemClock.setCurrentTimeMillis(at(0, 12, 0));
    a = launch(launcherIntent()).get();
    widgets = shadowOf(AppWidgetManager.getInstance(app()));
  }

  /** Places a widget as the launcher does: the manifest's provider entry, its info file, its initial layout. */
  private int place(Class<? extends AppWidgetProvider> provider) throws Exception {
    ActivityInfo info = app().getPackageManager().getReceiverInfo(new ComponentName(app(), provider), PackageManager.GET_META_DATA);
    // The provider's meta-data points at its appwidget-provider XML; the parser is advanced to the
    // first start tag so initialLayout can be read from it.
    XmlResourceParser xml = app().getResources().getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
    while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
    return widgets.createWidget(provider, xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
  }

  private <T extends View> T view(int widget, String id) {
    return widgets.getViewFor(widget).findViewById(id(id));
  }

  private String text(int widget, String id) {
    return ((TextView) view(widget, id)).getText().toString();
  }

  private int color(int widget, String id) {
    return ((TextView) view(widget, id)).getCurrentTextColor();
  }

  /** What the web layer pushes for today: prayers of today and tomorrow, dates, the Hijri month, a wallet. */
  private void push(Object... extra) throws Exception {
    JSONArray d = new JSONArray();
    for (int day = 0; day < 2; day++) {
      // Each prayer entry is [key, label, epoch millis]; the 12 entries cover today, then
      // tomorrow.
      for (int i = 0; i < 6; i++) d.put(new JSONArray().put(KEYS[i]).put(LABELS[i]).put(at(day, HM[i][0], HM[i][1])));
    }
    // dtb maps a yyyyMMdd key to the weekday, Gregorian date and Hijri date labels.
    JSONObject dtb = new JSONObject()
        .put("20260310", new JSONArray().put("الثلاثاء").put("10 مارس").put("20 رمضان"))
        .put("20260311", new JSONArray().put("الأربعاء").put("11 مارس").put("21 رمضان"));
    JSONArray hj = new JSONArray();
    for (int day = 1; day <= 30; day++) {
      // Day n of the Hijri month falls on 18 February plus n days, so day 1 is 19 February and day
      // 20 is today, 10 March.
      String key = LocalDate.of(2026, 2, 18).plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE);
      // The last field is the weekday column, (day + 3) % 7: day 1 lands in column 4 and day 20 in
      // column 2.
      hj.put(new JSONArray().put(key).put("1447").put("رمضان").put(day).put((day + 3) % 7));
    }
    Object[] data = {"d", d.toString(), "dtb", dtb.toString(), "hj", hj.toString(), "wal", "{\"p\":\"1200\",\"s\":\"300\",\"hs\":true}"};
    Object[] all = new Object[data.length + extra.length];
    System.arraycopy(data, 0, all, 0, data.length);
    System.arraycopy(extra, 0, all, data.length, extra.length);
    // Extra key/value pairs go after the fixed ones, so a test can add pal, ac or wst to the same
    // push.
    ok(a, "setWidget", all);
  }

  @Test
  public void everyWidgetDrawsPushedDataAndTheTickRedraws() throws Exception {
    // Exact alarms are allowed up front, as the tick check below expects.
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    int[] prayer = {place(PrayerWidget.class), place(PrayerWidget.Big.class),
        place(PrayerWidget.Small.class), place(PrayerWidget.Wide.class),
        place(PrayerWidget.Mini.class), place(PrayerWidget.Cd.class)};
    int calBig = place(PrayerWidget.CalBig.class);
    int calWeek = place(PrayerWidget.CalWeek.class);
    int wallet = place(PrayerWidget.Wallet.class);
    int quick = place(PrayerWidget.Quick.class);
    int shortcuts = place(PrayerWidget.Short.class);
    push();

    for (int w : prayer) {
      assertEquals("الظهر", text(w, "w_title"));
      // Times are drawn in 12-hour form with Arabic-Indic digits and an Arabic AM/PM suffix.
      assertEquals("١٢:٠٥ م", text(w, "w_time"));
      assertEquals(View.VISIBLE, view(w, "w_chrono").getVisibility());
    }
    // Only the first four prayer widgets (PrayerWidget, Big, Small and Wide) are checked for the
    // prayer rows; Mini and Cd are left out here.
    for (int i = 0; i < 4; i++) {
      assertEquals("٤:٤٥ ص", text(prayer[i], "w_q0"));
      assertEquals("الظهر", text(prayer[i], "w_p2"));
      // The next prayer's row, dhuhr at w_p2, is drawn in a different colour from fajr's row.
      assertNotEquals(color(prayer[i], "w_p0"), color(prayer[i], "w_p2"));
    }
    assertEquals("رمضان 1447 هـ", text(calBig, "w_mt"));
    assertEquals("رمضان 1447 هـ", text(calWeek, "w_mt"));
    assertEquals("1200", text(wallet, "w_a1"));
    // With the wallet's hs flag true, the second amount shows dots while the first, 1200, shows
    // plainly.
    assertEquals("••••", text(wallet, "w_a2"));
    assertEquals("＋ مصروف", text(quick, "w_t1"));
    assertEquals("ورد اليوم", text(shortcuts, "w_t1"));

    // the tick fires a second after dhuhr and the redraw moves on to asr
    ShadowAlarmManager.ScheduledAlarm tick = shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    assertEquals(at(0, 12, 5) + 1000, tick.triggerAtTime);
    assertEquals(PrayerWidget.ACT_TICK, shadowOf(tick.operation).getSavedIntent().getAction());
    SystemClock.setCurrentTimeMillis(tick.triggerAtTime);
    tick.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    for (int w : prayer) assertEquals("العصر", text(w, "w_title"));
  }

  @Test
  public void withoutUsableDataTheWidgetsAskToOpenTheApp() throws Exception {
    int w = place(PrayerWidget.class);
    assertEquals("افتح التطبيق", text(w, "w_title"));
    // Without pushed data the countdown is hidden and no tick alarm is armed.
    assertEquals(View.GONE, view(w, "w_chrono").getVisibility());
    assertNull(shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

    int cal = place(PrayerWidget.CalWeek.class);
    int wallet = place(PrayerWidget.Wallet.class);
    // Truncated or empty JSON for d, hj and wal must leave each widget on its open-the-app text
    // instead of failing.
    ok(a, "setWidget", "d", "[[\"fajr\"", "hj", "{", "wal", "{}");
    assertEquals("افتح التطبيق", text(w, "w_title"));
    assertEquals("افتح التطبيق لتحديث التقويم", text(cal, "w_mt"));
    assertEquals("افتح التطبيق", text(wallet, "w_a1"));
  }

  @Test
  public void hijriDateTurnsAtMaghrib() throws Exception {
    int w = place(PrayerWidget.Big.class);
    push();
    assertEquals("20 رمضان", text(w, "w_hij"));
    // At the maghrib time itself (17:55) the Hijri date moves to the 21st while the Gregorian date
    // stays on the 10th, and the next prayer becomes isha.
    SystemClock.setCurrentTimeMillis(at(0, 17, 55));
    push();
    assertEquals("21 رمضان", text(w, "w_hij"));
    assertEquals("10 مارس", text(w, "w_greg"));
    assertEquals("العشاء", text(w, "w_title"));
  }

  @Test
  public void calendarsPlaceToday() throws Exception {
    int month = place(PrayerWidget.CalBig.class);
    int week = place(PrayerWidget.CalWeek.class);
    push();
    // today, the 20th, is in column 2: the 1st lands in cell 4 and the 30th in cell 33
    assertEquals("", text(month, "w_c3"));
    assertEquals("١", text(month, "w_c4"));
    assertEquals("٢٠", text(month, "w_c23"));
    // Only today's cell has a background.
    assertNotNull(view(month, "w_c23").getBackground());
    assertNull(view(month, "w_c22").getBackground());
    assertEquals("٣٠", text(month, "w_c33"));
    assertEquals("", text(month, "w_c34"));
    assertNotEquals(color(month, "w_c5"), color(month, "w_c6"));
    // The week row is today's week: column 0 is the 18th, two days before the 20th in column 2,
    // and column 6 is the 24th.
    assertEquals("١٨", text(week, "w_c0"));
    assertEquals("٢٠", text(week, "w_c2"));
    assertNotNull(view(week, "w_c2").getBackground());
    assertEquals("٢٤", text(week, "w_c6"));
  }

  @Test
  public void buttonsOpenTheAppAtTheirDeepLink() throws Exception {
    int quick = place(PrayerWidget.Quick.class);
    int shortcuts = place(PrayerWidget.Short.class);
    int wallet = place(PrayerWidget.Wallet.class);
    Object[][] taps = {{quick, "w_b1", "go:addout"}, {quick, "w_b2", "go:addin"},
        {shortcuts, "w_b1", "go:wird"}, {shortcuts, "w_b2", "go:adhkar"}, {wallet, "w_root", "go:wallet"}};
    for (Object[] t : taps) {
      // Each button is clicked, the activity it starts is launched again, and takeTap there must
      // return that button's go: link.
      widgets.getViewFor((Integer) t[0]).findViewById(id((String) t[1])).performClick();
      Intent started = shadowOf(app()).getNextStartedActivity();
      assertEquals(t[2], ok(launch(started).get(), "takeTap").getString("id"));
    }
  }

  @Test
  public void ensureRaisesContrastOnlyWhereNeeded() {
    // White against 0x222222 already passes 4.5, so the foreground comes back unchanged.
    assertEquals(0xFF000000 | 0x222222, PrayerWidget.ensureContrast(0xFFFFFFFF, 0xFF222222, 4.5));
    int onLight = PrayerWidget.ensureContrast(0xFFFFFFFF, 0xFFCCCCCC, 4.5);
    assertTrue(PrayerWidget.contrastRatio(0xFFFFFFFF, onLight) >= 4.5);
    // On a light background the foreground is darkened below its original 0xCC blue channel until
    // the ratio reaches 4.5; on a dark one it is lightened instead.
    assertTrue((onLight & 0xFF) < 0xCC);
    int onDark = PrayerWidget.ensureContrast(0xFF101010, 0xFF333333, 4.5);
    assertTrue(PrayerWidget.contrastRatio(0xFF101010, onDark) >= 4.5);
    assertTrue((onDark & 0xFF) > 0x33);
    // A ratio of 21 cannot be reached against mid-grey, and the result expected then is opaque
    // white.
    assertEquals(0xFFFFFFFF, PrayerWidget.ensureContrast(0xFF777777, 0xFF777777, 21));
  }

  @Test
  public void paletteFollowsPalStyleAndAccent() throws Exception {
    int w = place(PrayerWidget.class);
    // A pal with its own card and text colours makes the text take tx and the next prayer take the
    // accent, with no row background.
    push("pal", "{\"card\":\"#101418\",\"tx\":\"#DDDDDD\"}", "ac", "#FF8800");
    assertEquals(0xFFFF8800, color(w, "w_p2"));
    assertEquals(0xFFDDDDDD, color(w, "w_p0"));
    assertNull(view(w, "w_rw2").getBackground());

    push("wst", 1, "ac", "#FF8800");
    // With wst 1 the text takes another fixed colour, and the next prayer's row gets a background.
    assertEquals(0xFFF0F6F3, color(w, "w_p0"));
    assertNotNull(view(w, "w_rw2").getBackground());

    // a light card highlights with the primary colour, not the pale accent
    push("ac", "#FFEEAA");
    assertEquals(0xFF0F6B63, color(w, "w_p2"));
  }
}
