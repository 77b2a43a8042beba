/*
 * Runnable built from either a controller or a Session, neither of which is kept; run only reads
 * WisePadController.listener into a local.
 */
package unnamed;

final class WisePadBtV2DisconnectedTask implements Runnable {
  WisePadBtV2DisconnectedTask(WisePadController controller) {
  }

  WisePadBtV2DisconnectedTask(Session controller) {
  }

  @Override
  public final void run() {
    DeviceListener listener = WisePadController.listener;
  }
}
