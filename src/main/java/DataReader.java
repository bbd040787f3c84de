/**
 * Reads big-endian values from a data resource.
 */
public final class DataReader {
   private final byte[] data;
   private int position;

   DataReader(byte[] data) {
      this.data = data;
   }

   public int readInt() {
      // Each byte is masked to 0..255 and shifted by its place, highest first: bytes 0x00 0x00
      // 0x01 0x02 give 258.
      int value = (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16 | (data[position + 2] & 0xFF) << 8 | data[position + 3] & 0xFF;
      position += 4;
      return value;
   }

   public int readByte() {
      // Unmasked, so a byte above 0x7F comes back negative.
      return data[position++];
   }

   public boolean isEnd() {
      return position >= data.length;
   }
}
