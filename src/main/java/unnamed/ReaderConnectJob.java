/*
 * Builds the shared DeviceFacade with the given audio callback, sends the stored bytes, turns
 * sound on, and applies the terminal ID from AppSettings when it is not empty.
 */
package unnamed;

final class ReaderConnectJob implements Runnable {
   private Session owner;
   private final AudioSessionCallback connection;
   private final byte[] data;

   ReaderConnectJob(Session owner, AudioSessionCallback connection, byte[] data) {
      this.owner = owner;
      this.connection = connection;
      this.data = data;
   }

   public final void run() {
      // AppSettings.reset runs before terminalId is read below, so that check sees the settings
      // after any reset.
      if (AppSettings.enabled) {
         Session.isPendingMinSDK = true;
         AppSettings.reset();
      }

      Session.facade = DeviceFacade.getInstance(this.owner.context, this.connection);
      Session.facade.sendData(this.data);
      Session.facade.setSound(true);
      if (!AppSettings.terminalId.equals("")) {
         Session.facade.setTerminalId(AppSettings.terminalId);
      }

   }
}
