package unnamed;

/**
 * Runnable that passes a captured DisplayMessage to the session listener.
 */
final class DisplayTextRequestJob implements Runnable {
   private Session owner;
   private final DisplayMessage event;

   DisplayTextRequestJob(Session owner, DisplayMessage event) {
      this.owner = owner;
      this.event = event;
   }

   public final void run() {
      // The message is fixed at construction; the listener is read at run time.
      this.owner.listener.onEvent(this.event);
   }
}
