package unnamed;

/**
 * Runnable that passes a captured ReaderEvent to the session listener.
 */
final class ReaderJobWithEvent implements Runnable {
   private Session owner;
   private final ReaderEvent event;

   ReaderJobWithEvent(Session owner, ReaderEvent event) {
      this.owner = owner;
      this.event = event;
   }

   public final void run() {
      this.owner.listener.onEvent(this.event);
   }
}
