/*
 * Keeps an int and a boolean and, when run, passes both to the session listener's onIntBoolean in
 * that order.
 */
package unnamed;

final class PrintDataRequestJob implements Runnable {
   private Session owner;
   private final int value;
   private final boolean flag;

   PrintDataRequestJob(Session owner, int value, boolean flag) {
      this.owner = owner;
      this.value = value;
      this.flag = flag;
   }

   public final void run() {
      this.owner.listener.onIntBoolean(this.value, this.flag);
   }
}
