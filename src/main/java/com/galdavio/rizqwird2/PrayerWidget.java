/*
 * Fills home-screen widgets of several kinds from data kept in the "rw_widget" shared preferences:
 * prayer times with a countdown, a Hijri month or week grid, wallet amounts, and two-button
 * launchers. Each nested subclass is its own provider and passes a fixed type number to render.
 * render builds colours with buildPalette, picks a layout by name, and fills views it looks up by
 * id name, so any layout can leave views out. Prayer types pick the next prayer and schedule an
 * exact alarm that broadcasts ACT_TICK. onReceive re-renders every type on that tick and on boot,
 * clock, zone or package-replace broadcasts. Days and clock text use the Africa/Cairo zone, and
 * each entry point catches and ignores exceptions.
 */
package com.galdavio.rizqwird2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base provider draws type 0 (layout widget_prayer) and is the only receiver the tick alarm
 * targets.
 */
public class PrayerWidget extends AppWidgetProvider {

    /**
     * Preference keys read here are ac, pal, wst, d, dtb, hj and wal.
     */
    static final String PREFS = "rw_widget";
    /**
     * The alarm built in render sends this action explicitly to PrayerWidget, and onReceive
     * answers it by calling refreshAll.
     */
    static final String ACT_TICK = "com.galdavio.rizqwird2.WIDGET_TICK";

    /**
     * Each subclass differs only in its type number, which must agree with cls, the layout chain
     * in render and the type branches there.
     */
    public static class Wide extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 6); } catch (Exception ignored) { }
        }
    }

    public static class Small extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 2); } catch (Exception ignored) { }
        }
    }

    public static class Mini extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 3); } catch (Exception ignored) { }
        }
    }

    public static class Big extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 1); } catch (Exception ignored) { }
        }
    }

    public static class CalBig extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 4); } catch (Exception ignored) { }
        }
    }

    public static class CalWeek extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 5); } catch (Exception ignored) { }
        }
    }

    /**
     * Type 7 is the only type whose chronometer uses the highlight colour instead of the band text
     * colour.
     */
    public static class Cd extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 7); } catch (Exception ignored) { }
        }
    }

    /**
     * Types 8 and up skip prayer data entirely and are drawn by renderApp.
     */
    public static class Wallet extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 8); } catch (Exception ignored) { }
        }
    }

    /**
     * Types 9 and 10 share the widget_quick layout and differ only in button labels and the
     * actions they launch.
     */
    public static class Quick extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 9); } catch (Exception ignored) { }
        }
    }

    public static class Short extends PrayerWidget {
        @Override
        public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
            try { render(c, m, ids, 10); } catch (Exception ignored) { }
        }
    }

    /**
     * Type 0 maps to the base class, so refreshAll also redraws plain PrayerWidget instances.
     */
    static final int[] ALL = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * refreshAll uses this to ask AppWidgetManager for the ids placed for each provider; numbers
     * outside 1 to 10 fall back to the base class.
     */
    static Class<?> cls(int type) {
        switch (type) {
            case 1: return Big.class;
            case 2: return Small.class;
            case 3: return Mini.class;
            case 4: return CalBig.class;
            case 5: return CalWeek.class;
            case 6: return Wide.class;
            case 7: return Cd.class;
            case 8: return Wallet.class;
            case 9: return Quick.class;
            case 10: return Short.class;
            default: return PrayerWidget.class;
        }
    }

    /**
     * The inner try lets one failing type leave the others still drawn. Types with no placed
     * widgets cost little, because render returns at once on an empty id array.
     */
    public static void refreshAll(Context ctx) {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
            for (int t : ALL) {
                try {
                    render(ctx, mgr, mgr.getAppWidgetIds(new ComponentName(ctx, cls(t))), t);
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Calling super first keeps the standard update broadcasts reaching onUpdate.
        super.onReceive(ctx, intent);
        String a = intent == null ? null : intent.getAction();
        // Besides the tick, these broadcasts change the wall clock, the zone or the installed
        // code, and scheduled alarms do not survive a reboot. So all widgets are redrawn, which
        // also schedules a fresh tick.
        if (ACT_TICK.equals(a)
                || Intent.ACTION_BOOT_COMPLETED.equals(a)
                || Intent.ACTION_TIME_CHANGED.equals(a)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(a)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(a)) {
            refreshAll(ctx);
        }
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        try { render(ctx, mgr, ids, 0); } catch (Exception ignored) { }
    }

    // ---------------- helpers ----------------

    private static SimpleDateFormat cairo(String pattern) {
        // Locale.US keeps ASCII digits and Latin AM/PM letters, which formatHourMinute maps to
        // other digits and ampmMarker tests by first letter.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Africa/Cairo"));
        return f;
    }

    /**
     * The yyyyMMdd key is matched against the keys of the dtb and hj data and used to compare
     * calendar days.
     */
    private static String dayKey(long ts) { return cairo("yyyyMMdd").format(new Date(ts)); }

    /**
     * Calendar.add carries over month and year ends, so the last day of a month yields the first
     * of the next.
     */
    private static String dayAfter(long ts) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Africa/Cairo"));
        c.setTimeInMillis(ts);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return dayKey(c.getTimeInMillis());
    }

    /**
     * Formats a 12-hour time with no leading zero on the hour.
     */
    private static String formatHourMinute(long ts) {
        String e = cairo("h:mm").format(new Date(ts));
        StringBuilder sb = new StringBuilder();
        for (char ch : e.toCharArray()) {
            // '5' becomes 0x0665, the Arabic-Indic five. Other characters, such as the colon,
            // pass through unchanged.
            sb.append(ch >= '0' && ch <= '9' ? (char) (ch + 0x0660 - '0') : ch);
        }
        return sb.toString();
    }

    /**
     * Only the first letter of the AM/PM text is checked, and anything not starting with A gets
     * the second marker.
     */
    private static String ampmMarker(long ts) {
        String am = cairo("a").format(new Date(ts)).toUpperCase(Locale.US);
        return am.startsWith("A") ? "ص" : "م";
    }

    /**
     * A Cairo time of 17:05 gives "5:05", written in Arabic-Indic digits as ٥:٠٥, then a space and
     * the PM marker.
     */
    private static String clock(long ts) {
        return formatHourMinute(ts) + " " + ampmMarker(ts);
    }

    // WCAG contrast ratio between two colours
    static double contrastRatio(int c1, int c2) {
        // Taking the larger luminance as hi makes the ratio symmetric. It runs from 1 for equal
        // colours to 21, since white on black gives 1.05 / 0.05.
        double l1 = relativeLuminance(c1);
        double l2 = relativeLuminance(c2);
        double hi = l1 > l2 ? l1 : l2;
        double lo = l1 < l2 ? l1 : l2;
        return (hi + 0.05) / (lo + 0.05);
    }

    // WCAG relative luminance
    private static double relativeLuminance(int c) {
        double r = Color.red(c) / 255.0;
        double g = Color.green(c) / 255.0;
        double b = Color.blue(c) / 255.0;
        r = r <= 0.03928 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
        g = g <= 0.03928 ? g / 12.92 : Math.pow((g + 0.055) / 1.055, 2.4);
        b = b <= 0.03928 ? b / 12.92 : Math.pow((b + 0.055) / 1.055, 2.4);
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    // Returns fg unchanged if it already meets minRatio against bg.
    // Otherwise walks fg toward white (dark bg) or black in 16% steps for up to 14
    // iterations, and falls back to pure white/black if minRatio is still not reached.
    static int ensureContrast(int bg, int fg, double minRatio) {
        if (contrastRatio(bg, fg) >= minRatio) return fg;
        double bgLum = relativeLuminance(bg);
        // A background below luminance 0.35 counts as dark, so the foreground is lightened.
        boolean walkLight = bgLum < 0.35;
        int step = 0;
        while (step < 14 && contrastRatio(bg, fg) < minRatio) {
            // Each step closes 16% of the remaining gap, so 14 steps leave about 0.84^14 ≈ 8.7% of
            // it. Because mix returns an opaque colour, a translucent foreground loses its alpha
            // once it is adjusted.
            fg = walkLight ? mix(fg, 0xFFFFFFFF, 0.16f) : mix(fg, 0xFF000000, 0.16f);
            step++;
        }
        if (contrastRatio(bg, fg) >= minRatio) return fg;
        return walkLight ? 0xFFFFFFFF : 0xFF000000;
    }

    /**
     * Plain per-channel blend: t = 0 gives a and t = 1 gives b, cut down to whole numbers. Mixing
     * black toward white at 0.16 gives 255 × 0.16 = 40.8, stored as 40 in each channel. The result
     * is always opaque.
     */
    private static int mix(int a, int b, float t) {
        float s = 1f - t;
        return Color.rgb(
                (int) (Color.red(a) * s + Color.red(b) * t),
                (int) (Color.green(a) * s + Color.green(b) * t),
                (int) (Color.blue(a) * s + Color.blue(b) * t));
    }

    /**
     * Clears the time fields and then adds a day, giving the start of the next Cairo day. render
     * uses it to bound the alarm so the date line rolls over even when the next prayer is later.
     */
    private static long nextMidnight(long now) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Africa/Cairo"));
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * getIdentifier returns 0 for a missing name, and the view helpers below treat 0 as "this
     * layout has no such view" and skip it.
     */
    private static int drawableId(Context c, String n) {
        return c.getResources().getIdentifier(n, "drawable", c.getPackageName());
    }

    private static int resourceId(Context c, String n) {
        return c.getResources().getIdentifier(n, "id", c.getPackageName());
    }

    /**
     * setColorFilter is called on the view by reflection, so the named view must offer that
     * method.
     */
    private static void tint(Context c, RemoteViews rv, String id, int color) {
        int r = resourceId(c, id);
        if (r != 0) rv.setInt(r, "setColorFilter", color);
    }

    private static void txt(Context c, RemoteViews rv, String id, CharSequence s) {
        int r = resourceId(c, id);
        if (r != 0) rv.setTextViewText(r, s);
    }

    private static void col(Context c, RemoteViews rv, String id, int color) {
        int r = resourceId(c, id);
        if (r != 0) rv.setTextColor(r, color);
    }

    private static void img(Context c, RemoteViews rv, String id, int drawableResId) {
        int r = resourceId(c, id);
        if (r != 0) rv.setImageViewResource(r, drawableResId);
    }

    private static void bgres(Context c, RemoteViews rv, String id, int drawableResId) {
        int r = resourceId(c, id);
        if (r != 0) rv.setInt(r, "setBackgroundResource", drawableResId);
    }

    private static void setVisibilityById(Context c, RemoteViews rv, String id, int visibility) {
        int r = resourceId(c, id);
        if (r != 0) rv.setViewVisibility(r, visibility);
    }

    /**
     * The span starts at full.length(), so it shrinks the joining space as well as num to 72%
     * size.
     */
    private static CharSequence small(String full, String num) {
        SpannableStringBuilder sb = new SpannableStringBuilder(full + " " + num);
        sb.setSpan(new RelativeSizeSpan(0.72f), full.length(), sb.length(), 0);
        return sb;
    }

    /**
     * Jumua shares 3 with dhuhr, and any key not listed, including null, gets 6.
     */
    private static int iconFor(String key) {
        if ("fajr".equals(key)) return 1;
        if ("sunrise".equals(key)) return 2;
        if ("dhuhr".equals(key) || "jumua".equals(key)) return 3;
        if ("asr".equals(key)) return 4;
        if ("maghrib".equals(key)) return 5;
        return 6;
    }

    private static void setIcon(Context c, RemoteViews rv, String id, String key, int color) {
        int r = resourceId(c, id);
        // Views missing from the layout are skipped. If the icon drawable is missing, the view
        // keeps its old image but is still tinted.
        if (r == 0) return;
        // Friday prayer shares the dhuhr icon
        String resKey = "jumua".equals(key) ? "dhuhr" : key;
        int d = drawableId(c, "w_ic_" + resKey);
        if (d != 0) rv.setImageViewResource(r, d);
        rv.setInt(r, "setColorFilter", color);
    }

    /**
     * Weighted brightness on 0–255 channels, with below 128 counting as dark. The dark default
     * card 0xFF16211F scores about 22×0.299 + 33×0.587 + 31×0.114 ≈ 29.5.
     */
    private static boolean darkish(int c) {
        double lum = Color.red(c) * 0.299 + Color.green(c) * 0.587 + Color.blue(c) * 0.114;
        return lum < 128;
    }

    // Resolved widget colours, built by buildPalette.
    private static class Palette {
        /**
         * card, band and body tint the w_bg, w_bnd and w_bdy views. The text colours are checked
         * against body, and bandTx and bandMut against band.
         */
        int card;
        int band;
        int body;
        int textColor;
        int mutedColor;
        int highlightColor;
        int bandTx;
        int bandMut;
        /**
         * When set, the active prayer row gets the w_pill background.
         */
        boolean glass;
    }

    /**
     * Starts from light or dark defaults chosen by the night-mode flag and lets the "pal" JSON
     * override five of them. A wst value of 1 replaces everything with a fixed translucent set
     * keeping only the accent. Every text colour is then checked for contrast.
     */
    private static Palette buildPalette(Context c, SharedPreferences p) {
        Palette pal = new Palette();
        boolean dark = (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        int card = dark ? 0xFF16211F : 0xFFFFFFFF;
        int tx   = dark ? 0xFFE6EFEC : 0xFF1D2B26;
        int mut  = dark ? 0xFF8FA59D : 0xFF6B7A73;
        // The accent is only used for the glass highlight and for the highlight on dark cards.
        int ac   = p.getInt("ac", 0xFF2DD4BF);
        int pri  = dark ? 0xFF2DD4BF : 0xFF0F6B63;
        int hd   = dark ? 0xFF0C3B3A : 0xFF0F6B63;
        try {
            // An empty or malformed pal string makes the JSONObject constructor throw, which keeps
            // every default.
            JSONObject j = new JSONObject(p.getString("pal", ""));
            card = parseColorOption(j, "card", card);
            tx   = parseColorOption(j, "tx", tx);
            mut  = parseColorOption(j, "mut", mut);
            pri  = parseColorOption(j, "pri", pri);
            hd   = parseColorOption(j, "hd", hd);
        } catch (Exception ignored) { }

        boolean glass = p.getInt("wst", 0) == 1;
        if (glass) {
            pal.glass = true;
            // Alpha 0xE6 is 230 of 255, about 90% opacity, for the card, band and body.
            pal.card = 0xE6131B19;
            pal.band = 0xE61C2624;
            pal.body = 0xE6131B19;
            pal.textColor = 0xFFF0F6F3;
            pal.mutedColor = 0xFF9DB1AB;
            pal.highlightColor = ac;
            pal.bandTx = 0xFFF0F6F3;
            pal.bandMut = 0xCCF0F6F3;
        } else {
            pal.glass = false;
            pal.card = card;
            pal.band = hd;
            // A light card gets 6% of the header colour. A white card with header 0xFF0F6B63 gives
            // channels 240, 246 and 245.
            pal.body = darkish(card) ? card : mix(card, hd, 0.06f);
            pal.textColor = tx;
            pal.mutedColor = mut;
            // Dark cards highlight with the accent and light cards with the primary colour.
            pal.highlightColor = darkish(card) ? ac : pri;
            pal.bandTx = 0xFFFFFFFF;
            pal.bandMut = 0xCCFFFFFF;
        }
        // Raise every foreground to at least 4.5:1 contrast against its background.
        pal.textColor = ensureContrast(pal.body, pal.textColor, 4.5);
        pal.mutedColor = ensureContrast(pal.body, pal.mutedColor, 4.5);
        pal.highlightColor = ensureContrast(pal.body, pal.highlightColor, 4.5);
        // Band text is checked against band, not body, because it is drawn over the band.
        pal.bandTx = ensureContrast(pal.band, pal.bandTx, 4.5);
        pal.bandMut = ensureContrast(pal.band, pal.bandMut, 4.5);
        return pal;
    }

    /**
     * Only values starting with '#' are passed to Color.parseColor. A malformed hex makes it
     * throw, which returns the fallback, and names such as "red" are never tried.
     */
    private static int parseColorOption(JSONObject j, String key, int fallback) {
        try {
            String s = j.optString(key, "");
            if (s.startsWith("#")) return Color.parseColor(s);
        } catch (Exception ignored) { }
        return fallback;
    }

    public static void render(Context ctx, AppWidgetManager mgr, int[] ids, int type) {
        // Returns before touching preferences when no widgets of this type are placed.
        if (ids == null || ids.length == 0) return;
        SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Palette pal = buildPalette(ctx, p);

        // Types 9 and 10 share one layout, and every other number, including 0, gets
        // widget_prayer.
        String layoutName;
        if (type == 1) layoutName = "widget_prayer_big";
        else if (type == 2) layoutName = "widget_prayer_small";
        else if (type == 3) layoutName = "widget_prayer_mini";
        else if (type == 4) layoutName = "widget_cal_big";
        else if (type == 5) layoutName = "widget_cal_week";
        else if (type == 6) layoutName = "widget_prayer_wide";
        else if (type == 7) layoutName = "widget_prayer_cd";
        else if (type == 8) layoutName = "widget_wallet";
        else if (type == 9 || type == 10) layoutName = "widget_quick";
        else layoutName = "widget_prayer";
        RemoteViews rv = new RemoteViews(ctx.getPackageName(),
                ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName()));

        tint(ctx, rv, "w_bg", pal.card);
        tint(ctx, rv, "w_bnd", pal.band);
        tint(ctx, rv, "w_bdy", pal.body);
        int root = resourceId(ctx, "w_root");

        // Tapping the widget opens the app's launcher activity. renderApp may replace this with
        // its own targeted intent for the wallet.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null && root != 0) {
            rv.setOnClickPendingIntent(root, PendingIntent.getActivity(ctx, 7, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // One timestamp serves every comparison below, so the next prayer, the day keys and the
        // countdown agree.
        long now = System.currentTimeMillis();

        if (type >= 8) {
            renderApp(ctx, rv, p, type, pal);
            mgr.updateAppWidget(ids, rv);
            return;
        }

        if (type == 4 || type == 5) {
            renderCal(ctx, rv, p, now, type, pal);
            mgr.updateAppWidget(ids, rv);
            return;
        }

        String[] keys = null, labels = null;
        long[] times = null;
        try {
            // Expects a JSON array of [key, label, epoch millis] triples. Any parse error discards
            // the whole list by nulling keys, which leads to the placeholder branch.
            String d = p.getString("d", "");
            JSONArray arr = new JSONArray(d);
            int n = arr.length();
            keys = new String[n];
            labels = new String[n];
            times = new long[n];
            for (int i = 0; i < n; i++) {
                JSONArray a = arr.getJSONArray(i);
                keys[i] = a.getString(0);
                labels[i] = a.getString(1);
                times[i] = a.getLong(2);
            }
        } catch (Exception ignored) {
            keys = null;
        }

        int next = -1;
        if (keys != null) {
            // Takes the first later entry in array order, not the smallest time, and never picks
            // sunrise.
            for (int i = 0; i < times.length; i++) {
                if (times[i] > now && !"sunrise".equals(keys[i])) {
                    next = i;
                    break;
                }
            }
        }

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Before Android 12 exact alarms need no permission, and from Android 12 on
        // canScheduleExactAlarms must allow them.
        boolean canExact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || (am != null && am.canScheduleExactAlarms());
        if (am == null) canExact = false;

        int chrono = resourceId(ctx, "w_chrono");

        col(ctx, rv, "w_greg", pal.bandMut);
        col(ctx, rv, "w_hij", pal.bandMut);
        col(ctx, rv, "w_wd", pal.bandTx);

        // No upcoming prayer means placeholder text, a hidden countdown and six cleared rows. No
        // tick is scheduled here, so the next redraw relies on other updates or broadcasts.
        if (next < 0) {
            txt(ctx, rv, "w_title", "افتح التطبيق");
            txt(ctx, rv, "w_time", "لتحديث المواقيت");
            txt(ctx, rv, "w_rem", "افتح التطبيق لتحديث المواقيت");
            col(ctx, rv, "w_rem", type == 6 ? pal.bandTx : pal.textColor);
            txt(ctx, rv, "w_greg", "");
            txt(ctx, rv, "w_hij", "");
            txt(ctx, rv, "w_wd", "");
            if (chrono != 0) rv.setViewVisibility(chrono, View.GONE);
            for (int j = 0; j < 6; j++) {
                txt(ctx, rv, "w_p" + j, "");
                txt(ctx, rv, "w_q" + j, "");
                setVisibilityById(ctx, rv, "w_i" + j, View.INVISIBLE);
                bgres(ctx, rv, "w_rw" + j, 0);
            }
            mgr.updateAppWidget(ids, rv);
            return;
        }

        txt(ctx, rv, "w_title", labels[next]);
        txt(ctx, rv, "w_time", clock(times[next]));
        // The mini layout (type 3) draws these on the body, so it uses body colours. Other layouts
        // draw them on the band.
        col(ctx, rv, "w_title", type == 3 ? pal.textColor : pal.bandTx);
        col(ctx, rv, "w_time", type == 3 ? pal.highlightColor : pal.bandTx);
        txt(ctx, rv, "w_rem", "باقي على " + labels[next]);
        col(ctx, rv, "w_rem", (type == 1 || type == 6) ? pal.bandTx : pal.textColor);
        setIcon(ctx, rv, "w_ic", keys[next], type == 3 ? pal.highlightColor : pal.bandTx);

        // Rows show the schedule of the next prayer's Cairo day, so after the last prayer they
        // switch to the next day's entries if the data has them.
        String nextKey = dayKey(times[next]);

        String todayKey = dayKey(now);
        String tomorrowKey = dayAfter(now);
        // With no maghrib entry for today, the value stays at Long.MAX_VALUE and the Hijri date
        // never advances.
        long maghribToday = Long.MAX_VALUE;
        for (int i = 0; i < times.length; i++) {
            if ("maghrib".equals(keys[i]) && todayKey.equals(dayKey(times[i]))) {
                maghribToday = times[i];
                break;
            }
        }
        String wd = "";
        String greg = "";
        String hij = "";
        try {
            // dtb maps a day key to [weekday, Gregorian date, Hijri date]. A missing day leaves
            // all three empty.
            String dtb = p.getString("dtb", "{}");
            JSONObject map = new JSONObject(dtb);
            JSONArray today = map.optJSONArray(todayKey);
            if (today != null) {
                wd = today.optString(0, "");
                greg = today.optString(1, "");
                hij = today.optString(2, "");
            }
        } catch (Exception ignored) { }
        // The Hijri date advances at maghrib
        if (now >= maghribToday) {
            try {
                String dtb = p.getString("dtb", "{}");
                JSONObject map = new JSONObject(dtb);
                JSONArray tomorrow = map.optJSONArray(tomorrowKey);
                if (tomorrow != null) {
                    // The optString fallback keeps today's Hijri text when tomorrow's entry has
                    // none.
                    hij = tomorrow.optString(2, hij);
                }
            } catch (Exception ignored) { }
        }
        txt(ctx, rv, "w_wd", wd);
        txt(ctx, rv, "w_greg", greg);
        txt(ctx, rv, "w_hij", hij);

        if (canExact) {
            try {
                // Request code 8 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
                // render, so each new alarm replaces the previous one.
                PendingIntent tick = PendingIntent.getBroadcast(ctx, 8, new Intent(ctx, PrayerWidget.class).setAction(ACT_TICK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Fires one second after the earlier of the next prayer and the next Cairo
                // midnight. The extra second makes that prayer lie in the past, so the next render
                // moves on. At 23:00 with fajr at 04:10, it fires at 00:00:01 to update the date.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Math.min(times[next], nextMidnight(now)) + 1000L, tick);
            } catch (Exception ignored) { }
        }

        if (chrono != 0) {
            if (Build.VERSION.SDK_INT >= 24) {
                long base = SystemClock.elapsedRealtime();
                rv.setChronometerCountDown(chrono, true);
                // The chronometer's base is on the elapsedRealtime clock, so the target is now
                // plus the remaining time. With 90 minutes left, the base is elapsedRealtime() +
                // 5,400,000.
                rv.setChronometer(chrono, base + (times[next] - now), null, true);
                rv.setViewVisibility(chrono, View.VISIBLE);
                rv.setTextColor(chrono, type == 7 ? pal.highlightColor : pal.bandTx);
            } else {
                rv.setViewVisibility(chrono, View.GONE);
            }
        }

        // Only these four layouts have the six prayer rows.
        if (type == 0 || type == 1 || type == 2 || type == 6) {
            String[] rowKeys = {"fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"};
            int pillRes = drawableId(ctx, "w_pill");
            for (int i = 0; i < 6; i++) {
                int idx = -1;
                for (int j = 0; j < times.length; j++) {
                    if (rowKeys[i].equals(keys[j]) && dayKey(times[j]).equals(nextKey)) {
                        idx = j;
                        break;
                    }
                }
                // A row can be active only when its entry is the next prayer, so the sunrise row
                // never is.
                boolean active = idx >= 0 && idx == next;
                if (idx < 0) {
                    txt(ctx, rv, "w_p" + i, "");
                    txt(ctx, rv, "w_q" + i, "");
                    setVisibilityById(ctx, rv, "w_i" + i, View.INVISIBLE);
                    bgres(ctx, rv, "w_rw" + i, 0);
                } else {
                    txt(ctx, rv, "w_p" + i, labels[idx]);
                    txt(ctx, rv, "w_q" + i, clock(times[idx]));
                    col(ctx, rv, "w_p" + i, active ? pal.highlightColor : pal.textColor);
                    col(ctx, rv, "w_q" + i, active ? pal.highlightColor : pal.textColor);
                    setIcon(ctx, rv, "w_i" + i, keys[idx], active ? pal.highlightColor : pal.mutedColor);
                    setVisibilityById(ctx, rv, "w_i" + i, View.VISIBLE);
                    bgres(ctx, rv, "w_rw" + i, (active && pal.glass) ? pillRes : 0);
                }
            }
        }

        mgr.updateAppWidget(ids, rv);
    }

    /**
     * Type 8 shows wallet amounts, and types 9 and 10 set up two launch buttons. Neither reads the
     * prayer data.
     */
    private static void renderApp(Context ctx, RemoteViews rv, SharedPreferences p, int type, Palette pal) {
        if (type == 8) {
            String pri = "";
            String sec = "";
            boolean hp = false;
            boolean hs = false;
            try {
                // wal holds display strings p and s and flags hp and hs that mask each amount as
                // dots.
                JSONObject w = new JSONObject(p.getString("wal", "{}"));
                pri = w.optString("p", "");
                sec = w.optString("s", "");
                hp = w.optBoolean("hp", false);
                hs = w.optBoolean("hs", false);
            } catch (Exception ignored) { }
            // Only an empty primary amount counts as no data. It then shows the placeholder and
            // blanks the second amount.
            boolean empty = pri.length() == 0;
            txt(ctx, rv, "w_title", "المحفظة");
            col(ctx, rv, "w_title", pal.bandTx);
            txt(ctx, rv, "w_l1", "في الجيب");
            txt(ctx, rv, "w_l2", "تحت البلاطة");
            col(ctx, rv, "w_l1", pal.mutedColor);
            col(ctx, rv, "w_l2", pal.mutedColor);
            String a1 = empty ? "افتح التطبيق" : (hp ? "••••" : pri);
            String a2 = empty ? "" : (hs ? "••••" : sec);
            txt(ctx, rv, "w_a1", a1);
            txt(ctx, rv, "w_a2", a2);
            col(ctx, rv, "w_a1", pal.highlightColor);
            col(ctx, rv, "w_a2", pal.textColor);
            // Replaces the root click set in render with a launch that carries the wallet action.
            PendingIntent pi = launchPendingIntent(ctx, 21, "go:wallet");
            int root = resourceId(ctx, "w_root");
            if (pi != null && root != 0) rv.setOnClickPendingIntent(root, pi);
            return;
        }
        boolean spd = type == 9;
        txt(ctx, rv, "w_t1", spd ? "＋ مصروف" : "ورد اليوم");
        txt(ctx, rv, "w_t2", spd ? "＋ دخل" : "الأذكار");
        col(ctx, rv, "w_t1", pal.bandTx);
        col(ctx, rv, "w_t2", pal.highlightColor);
        int b1 = resourceId(ctx, "w_b1");
        int b2 = resourceId(ctx, "w_b2");
        // Request codes 21 to 25 are all different, so these PendingIntents, which differ only in
        // their extras, do not overwrite one another.
        PendingIntent p1 = launchPendingIntent(ctx, spd ? 22 : 24, spd ? "go:addout" : "go:wird");
        PendingIntent p2 = launchPendingIntent(ctx, spd ? 23 : 25, spd ? "go:addin" : "go:adhkar");
        if (p1 != null && b1 != 0) rv.setOnClickPendingIntent(b1, p1);
        if (p2 != null && b2 != 0) rv.setOnClickPendingIntent(b2, p2);
    }

    /**
     * Returns null when the package has no launcher activity. The action string travels as the
     * extra rw_go. NEW_TASK is needed because the launch comes from outside an activity, and
     * FLAG_UPDATE_CURRENT refreshes the extra on an existing PendingIntent.
     */
    private static PendingIntent launchPendingIntent(Context ctx, int requestCode, String action) {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) return null;
        launch.putExtra("rw_go", action);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(ctx, requestCode, launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void renderCal(Context ctx, RemoteViews rv, SharedPreferences p, long now, int type, Palette pal) {
        int circleRes = drawableId(ctx, "w_circle");
        // The month grid has 42 cells (6 weeks of 7) and the week strip has 7. All of them are
        // blanked first so no earlier number or circle remains.
        int n = type == 4 ? 42 : 7;
        for (int i = 0; i < n; i++) {
            txt(ctx, rv, "w_c" + i, "");
            bgres(ctx, rv, "w_c" + i, 0);
        }
        col(ctx, rv, "w_mt", pal.textColor);

        JSONArray data;
        try {
            // Missing data parses as an empty array, so it reaches the not-found placeholder below
            // rather than this one.
            data = new JSONArray(p.getString("hj", "[]"));
        } catch (Exception e) {
            txt(ctx, rv, "w_mt", "افتح التطبيق لتحديث التقويم");
            return;
        }
        String todayKey = dayKey(now);
        int todayIdx = -1;
        try {
            for (int i = 0; i < data.length(); i++) {
                if (todayKey.equals(data.getJSONArray(i).getString(0))) {
                    todayIdx = i;
                    break;
                }
            }
        } catch (Exception ignored) { }
        if (todayIdx < 0) {
            txt(ctx, rv, "w_mt", "افتح التطبيق لتحديث التقويم");
            return;
        }
        try {
            // Each hj entry is [day key, year, month name, day of month, column], where the column
            // is that day's 0–6 position in its week row.
            JSONArray t = data.getJSONArray(todayIdx);
            String monthA = t.getString(2);
            String year = t.getString(1);
            int day = t.getInt(3);
            int shift = t.getInt(4);
            txt(ctx, rv, "w_mt", monthA + " " + year + " هـ");
            if (type != 4) {
                for (int c = 0; c < 7; c++) {
                    // Cell c shows the entry c − shift days from today, so today lands in column
                    // shift. Cells outside the data stay blank.
                    int idx = todayIdx - shift + c;
                    if (idx < 0 || idx >= data.length()) continue;
                    JSONArray e = data.getJSONArray(idx);
                    txt(ctx, rv, "w_c" + c, toArabicDigits(String.valueOf(e.getInt(3))));
                    boolean isToday = idx == todayIdx;
                    col(ctx, rv, "w_c" + c, isToday ? pal.highlightColor : pal.textColor);
                    if (isToday) bgres(ctx, rv, "w_c" + c, circleRes);
                }
                return;
            }
            // Month length is the day number of the last entry after today that has the same month
            // name.
            int len = day;
            for (int i = todayIdx + 1; i < data.length() && monthA.equals(data.getJSONArray(i).getString(2)); i++) {
                len = data.getJSONArray(i).getInt(3);
            }
            // When the data yields fewer than 29 days, the grid shows 30.
            if (len < 29) len = 30;
            for (int d = 1; d <= len; d++) {
                // Computes day 1's column as (shift − (day − 1)) mod 7, kept non-negative. For day
                // 10 in column 2: (2 − 9) % 7 = 0, then (0 + 7) % 7 = 0, so day 10 lands at cell
                // 9, column 2.
                int pos = ((shift - (day - 1)) % 7 + 7) % 7 + d - 1;
                if (pos >= 42) break;
                txt(ctx, rv, "w_c" + pos, toArabicDigits(String.valueOf(d)));
                boolean isToday = d == day;
                // Column 6 of each row uses the muted colour unless it is today.
                int color = isToday ? pal.highlightColor : (pos % 7 == 6 ? pal.mutedColor : pal.textColor);
                col(ctx, rv, "w_c" + pos, color);
                if (isToday) bgres(ctx, rv, "w_c" + pos, circleRes);
            }
        } catch (Exception e) {
            txt(ctx, rv, "w_mt", "افتح التطبيق لتحديث التقويم");
        }
    }

    /**
     * Same digit mapping as formatHourMinute: "29" becomes ٢٩ and other characters pass through.
     */
    private static String toArabicDigits(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) b.append(ch >= '0' && ch <= '9' ? (char) (ch + 0x0660 - '0') : ch);
        return b.toString();
    }
}
