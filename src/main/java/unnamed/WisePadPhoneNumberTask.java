/*
 * Runnable that passes its stored PinEntryResult2 and string to onPinEntryEnd of the static
 * WisePadController.listener when run.
 */
package unnamed;

final class WisePadPhoneNumberTask implements Runnable {
  private final PinEntryResult2 driver;
  private final String text;

  WisePadPhoneNumberTask(WisePadController controller, PinEntryResult2 driver, String text) {
    this.driver = driver;
    this.text = text;
  }

  @Override
  public final void run() {
    WisePadController.listener.onPinEntryEnd(this.driver, this.text);
  }
}
