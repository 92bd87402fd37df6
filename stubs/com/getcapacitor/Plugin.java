// Stand-in for Capacitor's Android runtime, which cannot be built here: only what this project calls.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

/** Base of a native plugin; the Bridge hands it the activity it runs in. */
public class Plugin {
  Activity activity;

  public Context getContext() {
    return activity;
  }

  public Activity getActivity() {
    return activity;
  }
}
