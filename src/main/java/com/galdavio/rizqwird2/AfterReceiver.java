package com.galdavio.rizqwird2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * بينفّذ الأحداث المتخزنة في الـ prefs في وقتها عن طريق alarm:
 * cs (إلغاء إشعار بعد الأذان ونسخة الإعادة)، dm (إلغاء إشعارات القناة)،
 * af (إلغاء إشعارات القناة + إشعار بعد الأذان بزرار "اسمع الأذان تاني").
 */
public class AfterReceiver extends BroadcastReceiver {
  /**
   * All pending events live as one JSON array string under this key in this prefs file; save()
   * overwrites it whole.
   */
  static final String PREFS  = "rw_after";
  static final String KEY    = "ev";

  static final String A_TICK   = "com.galdavio.rizqwird2.TICK";
  static final String A_REPLAY = "com.galdavio.rizqwird2.REPLAY";

  static final String CH_AFTER = "adh_after";            // قناة simple (بدون صوت) لإشعار الرجعة/المتابعة

  static final int    ID_AFTER  = 7001;   // إشعار بعد الأذان
  static final int    ID_REPLAY = 7002;   // نسخة من الأذان للإعادة (اللي "اسمع الأذان تاني")

  // مدة نغمة القناة — fallback لو ما قدرش يقراها
  static long durationMs(Context ctx, String channelId, long fallback) {
    try {
      NotificationManager man = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel nc = man.getNotificationChannel(channelId);
      Uri snd = (nc != null) ? nc.getSound() : null;
      if (snd == null) return fallback;
      android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
      try {
        mmr.setDataSource(ctx, snd);
        String d = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        long l = (d == null) ? 0 : Long.parseLong(d);
        return (l > 500) ? l : fallback;
      } finally { try { mmr.release(); } catch (Exception ig) {} }
    } catch (Exception e) { return fallback; }
  }

  static void save(Context ctx, List<JSONObject> events) {
    JSONArray a = new JSONArray();
    for (JSONObject e : events) a.put(e);
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, a.toString()).apply();
  }

  /**
   * Corrupt stored JSON yields an empty list, so arm() then cancels the alarm. Sorting by "t"
   * ascending is what lets arm() take the first match as the nearest event.
   */
  static List<JSONObject> load(Context ctx) {
    List<JSONObject> out = new ArrayList<>();
    try {
      JSONArray a = new JSONArray(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]"));
      for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
    } catch (Exception e) {}
    Collections.sort(out, new Comparator<JSONObject>() {
      public int compare(JSONObject x, JSONObject y) { return Long.compare(x.optLong("t"), y.optLong("t")); }
    });
    return out;
  }

  /** يضبط alarm واحد على أقرب حدث. */
  static void arm(Context ctx) {
    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    // The fixed request code and action make this one shared PendingIntent, so each arm() replaces
    // the previous alarm and cancel() hits the same one.
    PendingIntent pi = PendingIntent.getBroadcast(ctx, 7100,
        new Intent(ctx, AfterReceiver.class).setAction(A_TICK),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    long now = System.currentTimeMillis();
    long next = 0;
    // Events more than 10 minutes old are skipped here, matching the cutoff in runDue().
    for (JSONObject e : load(ctx)) { long t = e.optLong("t"); if (t > now - 600000) { next = t; break; } }
    if (next == 0) { am.cancel(pi); return; }
    // Example: an event due 5 minutes ago fires 1 s from now.
    if (next < now + 1000) next = now + 1000; // ما نجدولش في الماضي
    // Without exact-alarm permission on API 31+, setExactAndAllowWhileIdle would throw
    // SecurityException, so an inexact alarm is used instead.
    if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pi);
    else am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pi);
  }

  /** ينفّذ الأحداث المستحقة (آخر ~10 دقايق، وإلا كانت قديمة) من غير ما يحذف القادمة. */
  static void runDue(Context ctx) {
    long now = System.currentTimeMillis();
    List<JSONObject> all = load(ctx);
    List<JSONObject> remaining = new ArrayList<>(), due = new ArrayList<>();
    for (JSONObject e : all) {
      long t = e.optLong("t");
      // Anything up to 1.5 s ahead counts as due, to allow for slightly early delivery. With
      // now=1,000,000: t=1,001,000 runs, t=1,002,000 waits, and t=399,999 is dropped without
      // running.
      if (t > now + 1500) remaining.add(e);                       // قادمة -> تتأجل
      else if (now - t <= 600000) due.add(e);                     // مستحقة (لسه)
    }
    // Saving before running means an event that throws is not retried.
    save(ctx, remaining);
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    for (JSONObject e : due) {
      try {
        String k = e.optString("k");
        String ch = e.optString("ch");
        if ("cs".equals(k))      { nm.cancel(ID_AFTER); nm.cancel(ID_REPLAY); }     // إلغاء إشعار بعد الأذان + نسخة الإعادة
        else if ("dm".equals(k)) { cancelOnChannel(nm, ch); }                   // إلغاء إشعارات القناة
        else if ("af".equals(k)) { cancelOnChannel(nm, ch); postAfter(ctx, nm, ch, e.optString("p")); } // إلغاء إشعارات القناة + إشعار بعد الأذان
      } catch (Exception ignore) {}
    }
  }

  static void cancelOnChannel(NotificationManager nm, String ch) {
    try {
      for (StatusBarNotification sb : nm.getActiveNotifications()) {
        // This keeps an existing after-adhan notification even when it is on the same channel.
        if (sb.getId() == ID_AFTER) continue; // إشعار بعد الأذان يفضل موجود
        Notification n = sb.getNotification();
        if (n != null && ch.equals(n.getChannelId())) nm.cancel(sb.getTag(), sb.getId());
      }
    } catch (Exception ignore) {}
  }

  static int icon(Context ctx) {
    int ic = ctx.getResources().getIdentifier("ic_stat_rizq", "drawable", ctx.getPackageName());
    return ic != 0 ? ic : ctx.getApplicationInfo().icon;
  }

  // إشعار بسيط بعد الأذان.. وتحته زرار "اسمع الأذان تاني" لو عايز يسمعه من جديد (بيطلق قناة بنغمة)
  static void postAfter(Context ctx, NotificationManager nm, String ch, String prayerName) {
    // The channel is silent and created only once, so posting this does not replay the adhan.
    if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CH_AFTER) == null) {
      NotificationChannel c = new NotificationChannel(CH_AFTER, "بعد الأذان (إعادة الأذان)", NotificationManager.IMPORTANCE_DEFAULT);
      c.setSound(null, null); c.enableVibration(false);
      nm.createNotificationChannel(c);
    }
    Intent li = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    PendingIntent content = (li == null) ? null : PendingIntent.getActivity(ctx, 7004, li, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // زرار "اسمع الأذان تاني": بيبعت حدث لنفس الـ Receiver ويعيد الإشعار على قناة الأذان (ch).
    PendingIntent replay = PendingIntent.getBroadcast(ctx, 7003,
        new Intent(ctx, AfterReceiver.class).setAction(A_REPLAY)
            .putExtra("ch", ch).putExtra("p", prayerName),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification.Builder b = (Build.VERSION.SDK_INT >= 26) ? new Notification.Builder(ctx, CH_AFTER) : new Notification.Builder(ctx);
    b.setSmallIcon(icon(ctx)).setColor(0xFF0F4A40).setContentTitle("أذان " + prayerName)
     .setContentText("الأذان خلص. اضغط «اسمع الأذان تاني» لو عايز تسمعه من جديد.")
     .setStyle(new Notification.BigTextStyle().bigText("الأذان خلص. اضغط «اسمع الأذان تاني» لو عايز تسمعه من جديد."))
     .setAutoCancel(false).setOngoing(false).setOnlyAlertOnce(true).setShowWhen(true)
     .addAction(new Notification.Action.Builder(null, "اسمع الأذان تاني", replay).build());
    if (content != null) b.setContentIntent(content);
    nm.notify(ID_AFTER, b.build()); // (في قناة simple من غير صوت)
  }

  /** إعادة تشغيل الأذان لما المستخدم يضغط الزرار — يلاقي مدة النغمة الحالية ويبني إشعار جديد بنغمة. */
  static void replay(Context ctx, String channelId, String prayerName) {
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    // Without a channel there is no tone to replay.
    if (channelId == null || channelId.length() == 0) return;
    long fallback = 180000;
    long dur = durationMs(ctx, channelId, fallback);
    // Cancelling first makes the repost alert with sound again instead of updating silently.
    nm.cancel(ID_REPLAY); // نلغي النسخة السابقة عشان الجديدة تبدأ
    Notification.Builder b = (Build.VERSION.SDK_INT >= 26) ? new Notification.Builder(ctx, channelId) : new Notification.Builder(ctx);
    b.setSmallIcon(icon(ctx)).setColor(0xFF0F4A40)
     .setContentTitle("أذان " + (prayerName == null ? "" : prayerName))
     .setContentText("إعادة الأذان").setAutoCancel(true).setOnlyAlertOnce(false);
    // The notification is dismissed shortly after the tone ends. Example: a 240000 ms tone gives a
    // 243000 ms timeout, and the 180000 ms fallback gives 183000 ms.
    if (Build.VERSION.SDK_INT >= 26) b.setTimeoutAfter(dur + 3000);
    nm.notify(ID_REPLAY, b.build()); // بنغمة الأذان، يختفي بعد ما تخلص
  }

  @Override
  public void onReceive(Context ctx, Intent intent) {
    String a = intent.getAction();
    try {
      // REPLAY returns without re-arming; any action other than TICK or REPLAY only re-arms.
      if (A_REPLAY.equals(a)) { replay(ctx, intent.getStringExtra("ch"), intent.getStringExtra("p")); return; }
      if (A_TICK.equals(a)) runDue(ctx);      // أي action تاني: بس نعيد ضبط الجدولة
      arm(ctx);
    } catch (Exception e) {}
  }
}
