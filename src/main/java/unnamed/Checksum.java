package unnamed;

/**
 * The check bytes of the readers' packets: an additive sum (0..255) and an XOR of the bytes.
 */
public final class Checksum {
   private Checksum() {
   }

   public static int sum(byte[] data) {
      int sum = 0;
      for (byte b : data) {
         // The mask reads each byte as 0..255, so 0x80 adds 128, not -128.
         sum += b & 0xff;
      }
      // Kept to one byte: 0xFF + 0x02 = 0x101 gives 0x01. An empty array gives 0.
      return sum & 0xff;
   }

   public static int checksum(byte[] data) {
      return sum(data);
   }

   public static byte crc(byte[] data) {
      byte crc = 0;
      for (byte b : data) {
         crc ^= b;
      }
      return crc;
   }

   public static byte calculate(byte[] data) {
      return crc(data);
   }
}
