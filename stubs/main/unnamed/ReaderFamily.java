package unnamed;

// Stand-in for the Shuttle vendor's reader family enum, one constant per DeviceModel.
enum ReaderFamily {
   UNKNOWN,
   UM_OR_PRO,
   UM,
   UM_PRO,
   UM_II,
   SHUTTLE,
   UNIJACK
}
