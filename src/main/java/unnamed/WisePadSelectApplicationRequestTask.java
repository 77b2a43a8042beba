/*
 * Runnable that passes its stored ArrayList, unchanged, to onList of the static
 * WisePadController.listener when run.
 */
package unnamed;

import java.util.ArrayList;

final class WisePadSelectApplicationRequestTask implements Runnable {
  private final ArrayList list;

  WisePadSelectApplicationRequestTask(WisePadController controller, ArrayList list) {
    this.list = list;
  }

  @Override
  public final void run() {
    WisePadController.listener.onList(this.list);
  }
}
