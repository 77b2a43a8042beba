// Stand-in for the Shuttle vendor's reader state: 0 when no reader is being powered or driven.
package unnamed;

final class DeviceState {
   static int state;

   private DeviceState() {
   }
}
