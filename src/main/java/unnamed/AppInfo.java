package unnamed;

/**
 * State handed to a new Session; the Session raises ready once it is set up.
 */
final class AppInfo {
   /**
    * volatile, so another thread reading it sees the Session set it.
    */
   volatile boolean ready;
}
