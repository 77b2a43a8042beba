package unnamed;

/**
 * Runnable that passes a captured DisplayText to the session listener.
 */
final class ReaderJobWithEvent implements Runnable {
   private Session owner;
   private final DisplayText event;

   ReaderJobWithEvent(Session owner, DisplayText event) {
      this.owner = owner;
      this.event = event;
   }

   public final void run() {
      this.owner.listener.onEvent(this.event);
   }
}
