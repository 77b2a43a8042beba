package unnamed;

/**
 * Runnable whose run does nothing.
 */
final class EmptyTask implements Runnable {
  EmptyTask(WisePadController controller) {
  }

  @Override
  public final void run() {
  }
}
