/*
 * Runnable holding a boolean, two strings and an int; the constructor takes them in the order
 * enabled, label, value, code, and run only copies the listener and all four into locals.
 */
package unnamed;

final class WisePadPowerOnIccResultTask implements Runnable {
  private final boolean enabled;
  private final int code;
  private final String label;
  private final String value;

  WisePadPowerOnIccResultTask(WisePadController controller, boolean enabled, String label, String value, int code) {
    this.enabled = enabled;
    this.label = label;
    this.value = value;
    this.code = code;
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
    boolean enabled = this.enabled;
    String label = this.label;
    String value = this.value;
    int code = this.code;
  }
}
