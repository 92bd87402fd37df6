package com.galdavio.rizqwird2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the launcher and the web layer: starts the app as the launcher does and calls "AdhanSound" through the bridge. */
final class Web {
  private Web() {}

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  static Intent launcherIntent() {
    return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
  }

  /** Starts the activity the intent resolves to, as the system does for an alias. */
  static ActivityController<AppActivity> launch(Intent intent) {
    assertEquals(AppActivity.class.getName(),
        app().getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
    return Robolectric.buildActivity(AppActivity.class, intent).setup();
  }

  static PluginCall call(AppActivity a, String method, Object... keyValues) throws Exception {
    JSObject data = new JSObject();
    for (int i = 0; i < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
    return a.getBridge().call("AdhanSound", method, data);
  }

  /** A call that must resolve; its result. */
  static JSObject ok(AppActivity a, String method, Object... keyValues) throws Exception {
    PluginCall c = call(a, method, keyValues);
    assertNull(c.getRejection());
    return c.getResult();
  }

  static int id(String name) {
    return app().getResources().getIdentifier(name, "id", app().getPackageName());
  }
}
