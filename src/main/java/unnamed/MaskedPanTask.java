/*
 * Reports a masked card number through the listener's onWarning callback: an empty string when
 * disabled, otherwise the maskedPAN entry of the parsed TLV with each f or F turned into X and
 * trailing X characters removed.
 */
package unnamed;

final class MaskedPanTask implements Runnable {
  private final boolean enabled;
  private final String tlv;

  MaskedPanTask(WisePadController controller, boolean enabled, String tlv) {
    this.enabled = enabled;
    this.tlv = tlv;
  }

  @Override
  public final void run() {
    if (!this.enabled) {
      WisePadController.listener.onWarning("");
    } else {
      String pan = (String) WisePadController.parseTlv(this.tlv).get("maskedPAN");
      // A missing maskedPAN entry produces an empty warning instead of a null one.
      if (pan == null) {
        pan = "";
      }

      // mask filler digits and drop the trailing ones
      String masked;
      // Example: "1234ffff5678ffff" becomes "1234XXXX5678XXXX", then "1234XXXX5678".
      for (masked = pan.replaceAll("f", "X").replaceAll("F", "X"); masked.endsWith("X");
           masked = masked.substring(0, masked.length() - 1)) {
      }

      WisePadController.listener.onWarning(masked);
    }
  }
}
