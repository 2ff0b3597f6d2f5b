package expo.modules.txtedblur;

public final class R {
  private R() {}
}
