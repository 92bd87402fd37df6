package com.galdavio.rizqwird2;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

import org.json.JSONObject;

/**
 * يسجّل AdhanPlugin، ويلتقط الإشعار اللي اتفتح بيه التطبيق،
 * ويحوّل زرار الرجوع للـ JS — والباقي الـ BridgeActivity العادي.
 */
public class AppActivity extends BridgeActivity {

  /** المعرّف اللي فتح بيه المستخدم الإشعار — نلتقطه من الـ intent
   *  ساعة الفتح + وكمان لما الأبليكيشن كان مفتوح. الـ JS يستهلكه. */
  public static volatile String pendingTap = "";

  /**
   * "rw_go" takes precedence. Each extra is removed after reading, so the same intent is not
   * counted as a second tap.
   */
  private void grabTap(Intent in) {
    try {
      if (in == null) return;
      String notifId = in.getStringExtra("rw_go");
      if (notifId != null && notifId.length() > 0) {
        pendingTap = notifId;
        in.removeExtra("rw_go");
        return;
      }
      String js = in.getStringExtra("LocalNotficationObject");
      if (js == null) return;
      JSONObject o = new JSONObject(js);
      JSONObject ex = o.optJSONObject("extra");
      String p = (ex != null) ? ex.optString("id", "") : "";
      if (p.length() > 0) pendingTap = p;
      in.removeExtra("LocalNotficationObject");
    } catch (Exception ignore) {}
  }

  @Override
  public void onPause() {
    // لما التطبيق ينزل للخلفية نشيل “أبق الشاشة” عشان ما نستهلكش بطارية.
    try { getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch (Exception ig) {}
    super.onPause();
  }

  @Override
  protected void onNewIntent(Intent in) {
    super.onNewIntent(in);
    // onNewIntent does not replace getIntent(), so the new intent is read here.
    grabTap(in);
    // المستخدم فتح الإشعار والأبليكيشن كان مفتوح أصلاً — نبلّغ الـ JS بنفسنا (window.__ntap).
    try {
      WebView w = getBridge().getWebView();
      // evaluateJavascript must run on the WebView's thread, hence post().
      w.post(new Runnable() { public void run() {
        w.evaluateJavascript("(function(){try{window.__ntap&&window.__ntap()}catch(e){}})()", null);
      }});
    } catch (Exception ignore) {}
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The plugin must be registered before super.onCreate builds the bridge.
    registerPlugin(AdhanPlugin.class);
    super.onCreate(savedInstanceState);
    grabTap(getIntent());
    // زرار الرجوع الفيزيائي: بدل ما ينهي الأبليكيشن، نخلي الـ JS يقفل أي صفحة/نافذة مفتوحة (window.__back).
    // لو مفيش حاجة مفتوحة بيرجع false فننهي.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override public void handleOnBackPressed() {
        try {
          getBridge().getWebView().evaluateJavascript(
            "(function(){try{return window.__back?window.__back():false}catch(e){return false}})()",
            new ValueCallback<String>() { @Override public void onReceiveValue(String v) {
              // v is the JSON result, so anything other than "true", including null, exits.
              if (!"true".equals(v)) finish();
            }});
        } catch (Exception e) { finish(); }
      }
    });
  }
}
