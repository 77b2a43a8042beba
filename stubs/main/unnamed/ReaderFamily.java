// Stand-in for the Shuttle vendor's reader families: the same families as the tree's DeviceModel.
package unnamed;

final class ReaderFamily {
   private ReaderFamily() {
   }

   static DeviceModel[] values() {
      return DeviceModel.values();
   }
}
