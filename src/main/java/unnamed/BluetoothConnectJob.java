/*
 * Connects the WisePad reader over Bluetooth using the version the owning session reports, and
 * stores the controller in the shared static Session.wisePad; any other connection type does
 * nothing.
 */
package unnamed;

final class BluetoothConnectJob implements Runnable {
   private Session owner;

   BluetoothConnectJob(Session owner) {
      this.owner = owner;
   }

   public final void run() {
      if (this.owner.getConnectionType() == ConnectionType2.BLUETOOTH_2) {
         // Each run creates a new SessionCallback that wraps the owner, passes it to getInstance,
         // and then connects with null arguments.
         WisePadController controller = Session.wisePad = WisePadController.getInstance(this.owner.context, new SessionCallback(this.owner));
         controller.connectBtV2(null, null);
      } else {
         if (this.owner.getConnectionType() != ConnectionType2.BLUETOOTH_4) {
            return;
         }

         Session.wisePad = WisePadController.getInstance(this.owner.context, new SessionCallback(this.owner));
         // The version 4 path needs the transport's buffer; when the buffer is null, the
         // controller is still created and stored, but no connect call is made.
         PipedBuffer buffer = this.owner.transport.getBuffer();
         if (buffer == null) {
            return;
         }

         WisePadController controller = Session.wisePad;
         controller.connectBtV4(null, null, buffer, null);
      }

   }
}
