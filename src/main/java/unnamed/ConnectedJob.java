package unnamed;

/**
 * Runnable that tells the session listener the device connected.
 */
final class ConnectedJob implements Runnable {
   private Session owner;

   ConnectedJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.listener.onConnected();
   }
}
