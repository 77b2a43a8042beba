package unnamed;

import java.util.ArrayList;

/**
 * Runnable that passes the stored list to onList.
 */
final class ArrayListTask implements Runnable {
  private final ArrayList list;

  ArrayListTask(WisePadController controller, ArrayList list) {
    this.list = list;
  }

  @Override
  public final void run() {
    WisePadController.listener.onList(this.list);
  }
}
