/*
 * Runnable that calls onClose on the static WisePadController listener when run.
 */
package unnamed;

final class WisePadAudioDeviceNotFoundTask implements Runnable {
  WisePadAudioDeviceNotFoundTask(WisePadController controller) {
  }

  @Override
  public final void run() {
    WisePadController.listener.onClose();
  }
}
