package expo.modules.txtedaudio;

public final class R {
  private R() {}
}
