/*
 * Runnable that passes the text given to its constructor to the Session listener's onTerminal when
 * it runs.
 */
package unnamed;

final class ViposApduResultJob implements Runnable {
   private Session owner;
   private final String text;

   ViposApduResultJob(Session owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onTerminal(this.text);
   }
}
