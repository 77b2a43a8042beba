package unnamed;

/**
 * The logger under the names the charge and reader code use; every line goes through Logger2.
 */
public final class Logger {
   private Logger() {
   }

   /**
    * Nothing to set up: Logger2 reads the settings at each line.
    */
   public static void init() {
   }

   public static void log(String message) {
      Logger2.log(message);
   }

   public static void trace(String message) {
      // trace maps to verbose, so it needs debug logging on as well.
      Logger2.verbose(message);
   }

   public static void debug(String message) {
      Logger2.debug(message);
   }

   public static void warn(String tag, String message) {
      // The tag becomes a prefix of the message, since Logger2 logs every line under its own tag.
      Logger2.warn(tag + ": " + message);
   }

   public static void error(String tag, String message) {
      Logger2.error(tag + ": " + message);
   }
}
