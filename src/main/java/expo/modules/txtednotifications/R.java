package expo.modules.txtednotifications;

public final class R {
  private R() {}
}
