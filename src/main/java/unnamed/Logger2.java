package unnamed;

import android.util.Log;

import com.ralnenor.interfaces.LoggingHandler;
import com.ralnenor.models.CardFlight;

/**
 * The library's logger. Nothing is logged while CardFlight.loggingEnabled is false; debug and
 * verbose lines also need CardFlight.isLoggingDebug. Each line goes to android.util.Log and to the
 * LoggingHandler set with CardFlight.setLoggingHandler.
 */
public final class Logger2 {
   private static final String TAG = "Paygate";
   private static LoggingHandler loggingHandler;

   private Logger2() {
   }

   public static void setLoggingHandler(LoggingHandler handler) {
      loggingHandler = handler;
   }

   public static void log(String message) {
      write(Log.INFO, message);
   }

   public static void info(String message) {
      write(Log.INFO, message);
   }

   public static void warn(String message) {
      write(Log.WARN, message);
   }

   public static void error(String message) {
      write(Log.ERROR, message);
   }

   public static void debug(String message) {
      // debug and verbose need both flags; write still checks loggingEnabled after this.
      if (CardFlight.isLoggingDebug) {
         write(Log.DEBUG, message);
      }
   }

   public static void verbose(String message) {
      if (CardFlight.isLoggingDebug) {
         write(Log.VERBOSE, message);
      }
   }

   private static void write(int priority, String message) {
      if (!CardFlight.loggingEnabled) {
         return;
      }
      // String.valueOf turns a null message into "null", which Log.println would not accept.
      Log.println(priority, TAG, String.valueOf(message));
      // Read once into a local, so a concurrent setLoggingHandler(null) cannot clear it between
      // the check and the call.
      LoggingHandler handler = loggingHandler;
      if (handler != null) {
         // The handler gets the raw message, which may be null.
         handler.log(priority, message);
      }
   }
}
