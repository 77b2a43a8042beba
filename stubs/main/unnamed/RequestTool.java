// Stand-in for the Shuttle vendor's reader request: the power-on request, answered by the reader's model.
package unnamed;

class RequestTool implements Runnable {
   private final ReaderCore core;

   RequestTool(ReaderCore core) {
      this.core = core;
   }

   public void run() {
      core.model = DeviceModel.SHUTTLE;
   }
}
