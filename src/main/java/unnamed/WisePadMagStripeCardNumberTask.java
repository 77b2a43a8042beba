/*
 * Runnable that passes its stored CardReadResult and string to onDataError of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadMagStripeCardNumberTask implements Runnable {
  private final CardReadResult source;
  private final String text;

  WisePadMagStripeCardNumberTask(WisePadController controller, CardReadResult source, String text) {
    this.source = source;
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onDataError(this.source, this.text);
  }
}
