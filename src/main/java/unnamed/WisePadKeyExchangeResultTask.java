/*
 * Runnable with an empty run; the controller argument is not stored.
 */
package unnamed;

final class WisePadKeyExchangeResultTask implements Runnable {
  WisePadKeyExchangeResultTask(WisePadController controller) {
  }

  @Override
  public final void run() {
  }
}
