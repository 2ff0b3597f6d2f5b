package expo.modules;

import expo.modules.kotlin.modules.Module;
import java.util.Arrays;
import java.util.List;

// The app's Expo modules, listed where Expo's autolinking would generate this class.
public class ExpoModulesPackageList {
  public static List<Class<? extends Module>> getModulesList() {
    return Arrays.<Class<? extends Module>>asList(
        expo.modules.txtedblur.BrileriaBlurModule.class,
        expo.modules.txtedlottie.BrileriaLottieModule.class,
        expo.modules.txtednotifications.BrileriaNotificationsModule.class);
  }
}
