// Stand-in for React Native's ReactActivityDelegate (react-android is not served here): it gives the
// activity the root view that JavaScript's views would be rendered into.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;
  private FrameLayout rootView;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public FrameLayout getRootView() {
    return rootView;
  }

  public void onCreate(Bundle savedInstanceState) {
    rootView = new FrameLayout(activity);
    activity.setContentView(rootView);
  }

  public void onResume() {}

  public void onPause() {}
}
