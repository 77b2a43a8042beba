/*
 * Sends one chunk of pendingSendData as a command frame with code 66. The payload is
 * deviceVariant, the total packet count, a one-based packet index kept in the shared static
 * sendOffset, and then the chunk bytes. If sendFrame fails, the task reports DEVICE_BUSY.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

final class PacketWriteTask implements Runnable {
  private final int length;
  private final int size;
  private WisePadController controller;
  private final byte[] data;

  PacketWriteTask(WisePadController controller, int length, byte[] data, int size) {
    this.controller = controller;
    this.length = length;
    this.data = data;
    this.size = size;
  }

  @Override
  public final void run() {
    ByteArrayOutputStream stream;
    (stream = new ByteArrayOutputStream()).write(WisePadController.deviceVariant);
    // The count rounds up: 250 bytes at length 100 gives ceil(2.5) = 3; write(int) keeps only the
    // low byte.
    stream.write((int) Math.ceil((double) WisePadController.pendingSendData.length / this.length));
    // sendOffset is advanced before writing, so a run that starts from 0 sends index 1.
    int packetIndex = WisePadController.sendOffset + 1;
    WisePadController.sendOffset = packetIndex;
    stream.write(packetIndex);
    stream.write(this.data, 0, this.size);
    if (!this.controller.sendFrame(new CommandFrame((byte) 66, stream.toByteArray()))) {
      this.controller.onError(ErrorCode2.DEVICE_BUSY, "");
    }
  }
}
