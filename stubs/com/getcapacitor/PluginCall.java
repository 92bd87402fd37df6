// Stand-in for Capacitor's Android runtime, which cannot be built here: only what this project calls.
package com.getcapacitor;

/** One call from the web layer: its data in, then either a resolved result or a rejection. */
public class PluginCall {
  private final JSObject data;
  private JSObject result;
  private String rejection;

  public PluginCall(JSObject data) {
    this.data = data;
  }

  public String getString(String name) {
    return getString(name, null);
  }

  public String getString(String name, String defaultValue) {
    Object v = data.opt(name);
    return v instanceof String ? (String) v : defaultValue;
  }

  public Integer getInt(String name, Integer defaultValue) {
    Object v = data.opt(name);
    return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : defaultValue;
  }

  public Boolean getBoolean(String name, Boolean defaultValue) {
    Object v = data.opt(name);
    return v instanceof Boolean ? (Boolean) v : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    result = data;
  }

  public void reject(String message) {
    rejection = message;
  }

  /** What the call resolved with, or null while it has not resolved. */
  public JSObject getResult() {
    return result;
  }

  /** The rejection message, or null when the call was not rejected. */
  public String getRejection() {
    return rejection;
  }
}
