package expo.modules.txtedlottie;

public final class R {
  private R() {}
}
