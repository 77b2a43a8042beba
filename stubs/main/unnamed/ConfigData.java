// Stand-in for the Shuttle vendor's config record: the tree's ReaderConfig, bound to the reader it configures.
package unnamed;

class ConfigData extends ReaderConfig {
   ReaderCore session;

   boolean isReady() {
      return session != null;
   }

   ReaderCore getSession() {
      return session;
   }

   void setReaderSupport(DeviceSupport[] support) {
      SupportLevel[] levels = new SupportLevel[support.length];
      for (int i = 0; i < support.length; i++) {
         levels[i] = support[i] == null ? null : SupportLevel.values()[support[i].ordinal()];
      }
      setReaderSupport(levels);
   }
}
