package unnamed;

/**
 * Session-side settings: the auto-configuration flag, the stored terminal settings string that an
 * audio link applies when it starts, and how far below maximum the music volume is set.
 */
final class AppSettings {
   static boolean enabled;
   static String terminalId = "";
   static int volumeOffset;

   /**
    * Only enabled is cleared; terminalId and volumeOffset keep their values.
    */
   static void reset() {
      enabled = false;
   }
}
