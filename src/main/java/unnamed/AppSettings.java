package unnamed;

/**
 * Session-side settings: the auto-configuration flag, the stored terminal settings string that an
 * audio link applies when it starts, how far below maximum the music volume is set, and whether
 * it is set 300 ms later.
 */
final class AppSettings {
   static boolean enabled;
   static String terminalId = "";
   static int volumeOffset;
   static boolean useAltVolume;

   static void reset() {
      enabled = false;
   }
}
