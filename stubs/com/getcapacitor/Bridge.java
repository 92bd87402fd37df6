// Stand-in for Capacitor's Android runtime, which cannot be built here: only what this project calls.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the web view and the loaded plugins, and carries the web layer's calls to them. */
public class Bridge {
  private final WebView webView;
  private final Map<String, Plugin> plugins = new HashMap<>();

  Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) {
    webView = new WebView(activity);
    for (Class<? extends Plugin> c : pluginClasses) {
      try {
        Plugin p = c.getDeclaredConstructor().newInstance();
        p.activity = activity;
        plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), p);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot load plugin " + c.getName(), e);
      }
    }
  }

  public WebView getWebView() {
    return webView;
  }

  /** Runs pluginName.methodName(data) as the web layer would, and returns the finished call. */
  public PluginCall call(String pluginName, String methodName, JSObject data) throws Exception {
    Plugin p = plugins.get(pluginName);
    if (p == null) throw new IllegalArgumentException("no plugin " + pluginName);
    Method m = p.getClass().getMethod(methodName, PluginCall.class);
    if (!m.isAnnotationPresent(PluginMethod.class)) throw new IllegalArgumentException("not a plugin method: " + methodName);
    PluginCall call = new PluginCall(data);
    m.invoke(p, call);
    return call;
  }
}
