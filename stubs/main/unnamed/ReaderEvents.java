// Stand-in for the Shuttle vendor's reader event interface, which the tree's ReaderCallback implements.
package unnamed;

interface ReaderEvents {
   void onHeadsetChanged(boolean attached);

   void onAutoConfigProgress(int progress);

   void onConfigLoaded(ConfigData config);

   void onErrorMessage(int code, String message);
}
