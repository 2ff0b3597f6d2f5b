// Stand-in for React Native's R (react-android is not served here): the tag key under which React
// stores a view's nativeID. View.setTag takes only application-style ids as keys.
package com.facebook.react;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int view_tag_native_id = 0x7f0a0001;
  }
}
