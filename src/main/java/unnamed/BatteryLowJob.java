/*
 * Runnable whose run hands the converted BatteryLevel2 to the session listener's onBattery.
 */
package unnamed;

final class BatteryLowJob implements Runnable {
   private Session owner;
   private final BatteryLevel2 batteryLevel;

   BatteryLowJob(Session owner, BatteryLevel2 batteryLevel) {
      this.owner = owner;
      this.batteryLevel = batteryLevel;
   }

   public final void run() {
      this.owner.listener.onBattery(this.batteryLevel);
   }
}
