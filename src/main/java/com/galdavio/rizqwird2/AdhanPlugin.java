/*
 * Exposes native Android features to the web layer as a Capacitor plugin named AdhanSound. It
 * manages notification channels whose sounds are either a bundled resource or user-supplied audio
 * stored in MediaStore as rizqwird_<id>.mp3. It also switches launcher aliases, stores home-screen
 * widget values, writes PDF and JSON files into Downloads, reports notification and battery state,
 * and turns a JS prayer schedule into follow-up alarm items for AfterReceiver. The web side,
 * MediaStore rows and channels link these methods: ensureFile creates rows that listSounds reports
 * and remove deletes, and AppActivity.pendingTap is a static field handed over by takeTap. Most
 * methods reject with the exception message on failure; remove is the exception and always
 * resolves.
 */
package com.galdavio.rizqwird2;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.InputStream;
import java.io.OutputStream;

@CapacitorPlugin(name = "AdhanSound")
public class AdhanPlugin extends Plugin {

    // USAGE_NOTIFICATION + CONTENT_TYPE_SONIFICATION for the channel sounds.
    private AudioAttributes attrs() {
        // A new builder runs on every call, so each channel gets its own attributes object.
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
    }

    /**
     * NotificationChannel exists only from API 26, and neither this method nor its callers check
     * the SDK level. Once a channel is created, Android keeps its sound even if the same id is
     * created again. That is why both callers check channelExists first and never rebuild a live
     * channel.
     */
    private void makeChannel(String id, String name, Uri sound) {
        NotificationManager nm = (NotificationManager)
                getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel ch = new NotificationChannel(
                id, name, NotificationManager.IMPORTANCE_HIGH);
        ch.enableVibration(true);
        ch.setSound(sound, attrs());
        nm.createNotificationChannel(ch);
    }

    /**
     * Lookup is by exact id, so "adh_fajr" and "adh_fajr2" count as different channels.
     */
    private boolean channelExists(String id) {
        NotificationManager nm = (NotificationManager)
                getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.getNotificationChannel(id) != null;
    }

    // ── hand the pending tap recorded by AppActivity to the web layer,
    //    then clear it ──
    @PluginMethod
    public void takeTap(PluginCall call) {
        JSObject ret = new JSObject();
        // The static field is shared with AppActivity, so the value read here is whatever was
        // stored last.
        ret.put("id", AppActivity.pendingTap);
        // Clearing the field makes the handoff one-shot: a second call right after the first
        // returns an empty string.
        AppActivity.pendingTap = "";
        call.resolve(ret);
    }

    // ── default sound, bundled as res/raw/adhan_qatami ──
    @PluginMethod
    public void ensureBundled(PluginCall call) {
        try {
            String id = call.getString("id");
            String name = call.getString("name", "Adhan");
            // An existing channel is left untouched, because its sound could not be changed
            // anyway. The name argument is then ignored.
            if (!channelExists(id)) {
                // The android.resource URI points at the raw resource inside this APK, so no file
                // has to be written.
                Uri u = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/adhan_qatami");
                makeChannel(id, name, u);
            }
            JSObject r = new JSObject(); r.put("ok", true);
            call.resolve(r);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // ── user-picked audio file (base64 from web) → MediaStore notification
    //    sound → dedicated channel. `data` null = just reuse existing. ──
    @PluginMethod
    public void ensureFile(PluginCall call) {
        try {
            String id = call.getString("id");
            String name = call.getString("name", "Adhan");
            String b64 = call.getString("data");

            // The RELATIVE_PATH column and the external_primary volume name used below need API
            // 29, so older devices are refused before any work is done.
            if (Build.VERSION.SDK_INT < 29) { call.reject("android<10"); return; }

            // The check comes before the file lookup, so an existing channel resolves ok even when
            // data is null or the stored file is gone.
            if (channelExists(id)) {
                JSObject r = new JSObject(); r.put("ok", true); call.resolve(r); return;
            }

            // The file name comes from the channel id, for example id "adh_fajr" gives
            // rizqwird_adh_fajr.mp3. Matching the name alone is what lets a later call with null
            // data find the file again.
            String fileName = "rizqwird_" + id + ".mp3";
            ContentResolver cr = getContext().getContentResolver();
            Uri coll = MediaStore.Audio.Media.getContentUri("external_primary");
            Uri uri = null;

            // reuse the already-registered file if it exists
            Cursor c = cr.query(coll, new String[]{ MediaStore.Audio.Media._ID },
                    MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{ fileName }, null);
            if (c != null) {
                // If several rows share the name, only the first row the cursor returns is used.
                if (c.moveToFirst()) uri = android.content.ContentUris.withAppendedId(coll, c.getLong(0));
                c.close();
            }

            if (uri == null) {
                // The null-data reuse case ends here when no stored file matches, so the web side
                // must send the audio on first use.
                if (b64 == null) { call.reject("nodata"); return; }
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
                cv.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                // With this relative path and IS_NOTIFICATION=1, the sound shows up in the
                // system's notification-sound lists as well as in this channel.
                cv.put(MediaStore.Audio.Media.RELATIVE_PATH, "Notifications/RizqWird");
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, 0);
                uri = cr.insert(coll, cv);
                if (uri == null) { call.reject("insert"); return; }
                // A failed write drops its row again, so the name is not reused for an empty sound.
                try (OutputStream os = cr.openOutputStream(uri)) {
                    // The whole decoded file sits in memory while it is written, so large uploads
                    // cost their full size in RAM.
                    os.write(android.util.Base64.decode(b64, android.util.Base64.DEFAULT));
                } catch (Exception e) { cr.delete(uri, null, null); throw e; }
            }

            // This is reached both for a freshly inserted file and for a reused one, so the
            // channel always points at a content URI owned by MediaStore.
            makeChannel(id, name, uri);
            JSObject r = new JSObject(); r.put("ok", true); call.resolve(r);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // delete the channels matching the prefix, KEEPING the default channel,
    // and the stored rizqwird_ sound files that match it.
    @PluginMethod
    public void remove(PluginCall call) {
        try {
            // An empty prefix matches every channel id and every rizqwird_ file, so calling remove
            // with no arguments clears all custom sounds.
            String prefix = call.getString("prefix", "");
            NotificationManager nm = (NotificationManager)
                    getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            for (NotificationChannel ch : nm.getNotificationChannels()) {
                String cid = ch.getId();
                // Any id starting with adh_default is kept even when it matches the prefix. With
                // prefix "adh_", the channel "adh_fajr" is deleted and "adh_default" stays.
                if (cid.startsWith(prefix) && !cid.startsWith("adh_default")) {
                    nm.deleteNotificationChannel(cid);
                }
            }
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver cr = getContext().getContentResolver();
                Uri coll = MediaStore.Audio.Media.getContentUri("external_primary");
                // The file pattern is rizqwird_ plus the prefix. Prefix "adh_" therefore targets
                // names that start with rizqwird_adh_, which are the files ensureFile writes for
                // those channels.
                cr.delete(coll, MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?",
                        new String[]{ "rizqwird_" + prefix + "%" });
            }
            call.resolve();
        } catch (Exception e) { call.resolve(); }
    }

    // Enable exactly ONE launcher alias: launcher icon L<icon>N<name>
    // (0,0 ↔ the default MainActivity); all other aliases are disabled.
    @PluginMethod
    public void setLauncher(PluginCall call) {
        try {
            int icon = call.getInt("icon", 0);
            int name = call.getInt("name", 0);
            Context ctx = getContext();
            PackageManager pm = ctx.getPackageManager();
            String pkg = ctx.getPackageName();
            // Alias names follow L<icon>N<name>. For example, icon 2 and name 3 give <pkg>.L2N3,
            // while 0,0 maps to MainActivity instead of L0N0.
            String want = (icon == 0 && name == 0) ? pkg + ".MainActivity"
                                                   : pkg + ".L" + icon + "N" + name;
            // The loop walks a fixed 5×5 grid of 25 components. Values outside 0–4 match none of
            // them, so all 25 are disabled before want is enabled.
            for (int i = 0; i < 5; i++) for (int j = 0; j < 5; j++) {
                String cls = (i == 0 && j == 0) ? pkg + ".MainActivity"
                                                : pkg + ".L" + i + "N" + j;
                if (cls.equals(want)) continue;
                // Disabling each component is wrapped on its own, so a missing alias in the grid
                // does not stop the others from being switched off.
                try { pm.setComponentEnabledSetting(new android.content.ComponentName(pkg, cls),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); } catch (Exception ignored) {}
            }
            // Enabling comes after all disables, and its failure is not swallowed, so an unknown
            // want component rejects the call. DONT_KILL_APP keeps the running app alive while the
            // launcher entry changes.
            pm.setComponentEnabledSetting(new android.content.ComponentName(pkg, want),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            call.resolve();
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // home-screen widget data: direct SharedPreferences write, then refresh
    // every widget instance.
    @PluginMethod
    public void setWidget(PluginCall call) {
        try {
            Context ctx = getContext();
            // All values go to the private "rw_widget" preferences file, under short keys that the
            // widget side must read with the same names.
            SharedPreferences.Editor e = ctx.getSharedPreferences("rw_widget", Context.MODE_PRIVATE).edit();
            e.putString("d",   call.getString("d", ""));
            String bg = call.getString("bg", "");
            // A colour is stored as an int only when it starts with '#' and parses. Otherwise the
            // previously stored bg value is left as it was. The same rule holds for ac below.
            if (bg != null && bg.startsWith("#")) { try { e.putInt("bg", android.graphics.Color.parseColor(bg)); } catch (Exception ignored) {} }
            e.putString("dt",  call.getString("dt", ""));
            e.putString("dtb", call.getString("dtb", ""));
            e.putString("pal", call.getString("pal", ""));
            e.putInt("wst",    call.getInt("wst", 0));
            e.putString("hj",  call.getString("hj", ""));
            e.putString("wal", call.getString("wal", ""));
            String ac = call.getString("ac", "");
            if (ac != null && ac.startsWith("#")) { try { e.putInt("ac", android.graphics.Color.parseColor(ac)); } catch (Exception ignored) {} }
            // apply writes to disk in the background but updates the in-memory preferences at
            // once. A refresh that reads these preferences in the same process therefore sees the
            // new values.
            e.apply();
            PrayerWidget.refreshAll(getContext());
            call.resolve();
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // native PDF write into the PUBLIC Download/RizqWird folder (MediaStore)
    // so the user finds it in the Files app. `share=true` also opens the
    // native share sheet.
    @PluginMethod
    public void savePdf(PluginCall call) {
        try {
            String name = call.getString("name", "statement.pdf");
            // A missing b64 decodes to an empty array, so an empty PDF file is still created.
            byte[] data = android.util.Base64.decode(call.getString("b64", ""), android.util.Base64.DEFAULT);
            boolean share = call.getBoolean("share", false);
            Context ctx = getContext();
            ContentResolver cr = ctx.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            Uri coll;
            // Below API 29 no relative path is set, so the file goes wherever the generic Files
            // collection places it, not into Download/RizqWird.
            if (Build.VERSION.SDK_INT >= 29) {
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/RizqWird");
                coll = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            } else {
                coll = MediaStore.Files.getContentUri("external");
            }
            // Each call inserts a new row. Saving the same name twice leaves the naming of the
            // second file to MediaStore.
            Uri uri = cr.insert(coll, cv);
            if (uri == null) { call.reject("insert failed"); return; }
            OutputStream os = cr.openOutputStream(uri);
            os.write(data);
            os.close();
            if (share) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("application/pdf");
                i.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the app chosen in the share sheet open this content URI
                // without storage permission.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(i, name);
                // NEW_TASK is needed because the chooser may be started from a context that is not
                // an Activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(chooser);
            }
            JSObject ret = new JSObject();
            ret.put("uri", uri.toString());
            call.resolve(ret);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // silent, no-dialog backup write — JSON straight into
    // Download/RizqWird (MediaStore), the same collection savePdf uses.
    // Android 10+ only.
    @PluginMethod
    public void saveBackup(PluginCall call) {
        try {
            String name = call.getString("name", "yawmi-backup.json");
            String text = call.getString("text", "");
            // The text is encoded as UTF-8, so expected counts bytes, not characters. For example,
            // "é" gives 2.
            byte[] data = text.getBytes("UTF-8");
            ContentResolver cr = getContext().getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "application/json");
            if (Build.VERSION.SDK_INT >= 29) {
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/RizqWird");
                Uri coll = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                Uri uri = cr.insert(coll, cv);
                if (uri == null) { call.reject("insert failed"); return; }
                OutputStream os = cr.openOutputStream(uri);
                os.write(data);
                os.close();
                // verify: count the written bytes back.
                InputStream is = cr.openInputStream(uri);
                long readBack = 0;
                byte[] chunk = new byte[8192];
                int n;
                while ((n = is.read(chunk)) > 0) readBack += n;
                is.close();
                JSObject ret = new JSObject();
                ret.put("uri", uri.toString());
                ret.put("bytes", readBack);
                ret.put("expected", data.length);
                // The returned path is built from the requested name, not read from MediaStore, so
                // it may differ if the provider renames the file.
                ret.put("path", "Download/RizqWird/" + name);
                call.resolve(ret);
                return;
            }
            call.reject("android<10");
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // ── notification health: app-level notification gate, exact-alarm
    //    right, the channels on record and the SDK level ──
    @PluginMethod
    public void notifState(PluginCall call) {
        try {
            NotificationManager nm = (NotificationManager)
                    getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            JSObject r = new JSObject();
            r.put("enabled", nm.areNotificationsEnabled());
            // Before API 31 there is no exact-alarm permission to check, so exact is reported as
            // true.
            boolean exact = true;
            if (Build.VERSION.SDK_INT >= 31) {
                AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                exact = am != null && am.canScheduleExactAlarms();
            }
            r.put("exact", exact);
            // channels the OS has on record
            org.json.JSONArray chans = new org.json.JSONArray();
            // Only channel ids are listed, which lets the web side compare them against the ids it
            // expects without knowing their sounds.
            for (NotificationChannel ch : nm.getNotificationChannels()) chans.put(ch.getId());
            r.put("channels", chans);
            r.put("sdk", Build.VERSION.SDK_INT);
            call.resolve(r);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // ── embedded Adhan files: list rizqwird_* the OS currently holds ──
    @PluginMethod
    public void listSounds(PluginCall call) {
        try {
            org.json.JSONArray arr = new org.json.JSONArray();
            // Below API 29 the query is skipped and an empty items array is returned.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver cr = getContext().getContentResolver();
                Uri coll = MediaStore.Audio.Media.getContentUri("external_primary");
                Cursor c = cr.query(coll,
                        new String[]{ MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE },
                        MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?",
                        new String[]{ "rizqwird_%" }, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        org.json.JSONObject o = new org.json.JSONObject();
                        o.put("name", c.getString(0));
                        o.put("size", c.getLong(1));
                        arr.put(o);
                    }
                    c.close();
                }
            }
            JSObject r = new JSObject(); r.put("items", arr); call.resolve(r);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // ── keep the screen on while `on` is true, clear the flag otherwise ──
    @PluginMethod
    public void keepAwake(PluginCall call) {
        // call.getBoolean can return null. Comparing with Boolean.TRUE turns that into false
        // rather than failing on unboxing.
        final boolean on = Boolean.TRUE.equals(call.getBoolean("on", false));
        try {
            final android.app.Activity a = getActivity();
            // Window flags must be changed on the UI thread, so the change is posted there. The
            // call resolves before the flag is actually applied.
            a.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (on) a.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        else    a.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception ignored) {}
                }
            });
            call.resolve();
        } catch (Exception e) { call.reject("keepAwake failed"); }
    }

    // ── system notification settings for this app (app details on
    //    Android < 8) ──
    @PluginMethod
    public void openNotifSettings(PluginCall call) {
        try {
            Intent it = new Intent();
            // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26. Older devices fall back to
            // the generic app-details screen, which is addressed by a package: URI.
            if (Build.VERSION.SDK_INT >= 26) {
                it.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                it.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
            } else {
                it.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                it.setData(Uri.parse("package:" + getContext().getPackageName()));
            }
            // NEW_TASK lets the settings screen start even when getContext() is not an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(it);
            call.resolve();
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // ── build follow-up alarm items from the JS schedule
    //    (items: [{t: epoch-ms, k, ch, p}]), skipping stale ones: 'slw'
    //    items get one 'dm' item after the channel's sound duration, the
    //    rest get a 'cs' item at t and an 'af' item after the duration.
    //    Durations are looked up once per channel. ──
    @PluginMethod
    public void armAfter(PluginCall call) {
        try {
            Context ctx = getContext();
            // Items arrive as one JSON string. An absent argument parses as "[]" and produces zero
            // items.
            org.json.JSONArray arr = new org.json.JSONArray(call.getString("items", "[]"));
            java.util.List<org.json.JSONObject> out = new java.util.ArrayList<>();
            java.util.Map<String, Long> durationCache = new java.util.HashMap<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < arr.length(); i++) {
                org.json.JSONObject it = arr.getJSONObject(i);
                // Missing fields read as 0 or "". An item without t therefore counts as stale and
                // is dropped.
                long t = it.optLong("t"); String ch = it.optString("ch"); String k = it.optString("k");
                // A grace of 5000 ms keeps items that are only slightly in the past. With
                // now=1010000, t=1006000 is kept and t=1004000 is dropped.
                if (t < now - 5000L) continue; // drop stale
                boolean salawat = "slw".equals(k);
                Long dur = durationCache.get(ch);
                // The cache key is only the channel. The first item for a channel sets which
                // default is passed to durationMs (12000 for slw, 180000 otherwise), and later
                // items on that channel reuse that result.
                if (dur == null) { dur = AfterReceiver.durationMs(ctx, ch, salawat ? 12000L : 180000L); durationCache.put(ch, dur); }
                if (salawat) {
                    org.json.JSONObject m = new org.json.JSONObject();
                    // With t=1000000 and dur=30000, the follow-up lands at 1031500.
                    m.put("t", t + dur + 1500L); m.put("k", "dm"); m.put("ch", ch); out.add(m);
                } else {
                    org.json.JSONObject a = new org.json.JSONObject();
                    // The cs item carries no channel, only the original time.
                    a.put("t", t); a.put("k", "cs"); out.add(a);
                    org.json.JSONObject f = new org.json.JSONObject();
                    // With t=1000000 and dur=180000, cs stays at 1000000 and af is placed at
                    // 1184000. Each non-slw item therefore adds two entries to out, and each slw
                    // item adds one.
                    f.put("t", t + dur + 4000L); f.put("k", "af"); f.put("ch", ch);
                    f.put("p", it.optString("p")); out.add(f);
                }
            }
            // The full list is passed to AfterReceiver.save before AfterReceiver.arm is called.
            // The value n returned is the number of built entries, not the number of input items.
            AfterReceiver.save(ctx, out);
            AfterReceiver.arm(ctx);
            JSObject r = new JSObject(); r.put("n", out.size()); call.resolve(r);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }

    // ── is the app exempt from battery optimisation? ──
    @PluginMethod
    public void powerState(PluginCall call) {
        try {
            android.os.PowerManager pm = (android.os.PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            JSObject r = new JSObject();
            // PowerManager.isIgnoringBatteryOptimizations exists from API 23.
            r.put("ignoring", pm.isIgnoringBatteryOptimizations(getContext().getPackageName()));
            call.resolve(r);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }
    /**
     * Opens the system list of battery-optimisation exemptions, not a prompt for this app alone,
     * so the user must pick the app there. NEW_TASK lets it start from a context that is not an
     * Activity.
     */
    @PluginMethod
    public void openBattery(PluginCall call) {
        try {
            Intent it = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(it);
            call.resolve();
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
    }
}
