/*
 * Checks ByteWriter through its buffer and count fields by comparing the first count bytes with
 * expected values. Writes chain and come out big-endian, and writeUtf8 puts a two-byte length
 * before modified UTF-8 text. Other tests cover refused input, zero-filled space for a null
 * source, and buffer growth from the default, zero-sized and wrapped arrays.
 */
package app.buffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ByteWriterTest {

  /**
   * Copies only up to count, since buffer may hold unused capacity past it.
   */
  private static byte[] written(ByteWriter writer) {
    return Arrays.copyOf(writer.buffer, writer.count);
  }

  private static byte[] bytes(int... values) {
    byte[] result = new byte[values.length];
    // The cast turns values above 0x7F, such as 0xC3, into negative bytes.
    for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
    return result;
  }

  private static void assertRefused(Class<? extends Throwable> type, Executable call) {
    String message = assertThrows(type, call).getMessage();
    // Each refusal must carry a non-empty message of printable ASCII only.
    assertTrue(message.matches("[\\x20-\\x7E]+"));
  }

  @Test
  void writesBigEndianValues() {
    // For example, writeThreeBytes(0x12, 0x1314) gives 12 13 14: one byte, then a big-endian
    // short.
    ByteWriter writer = new ByteWriter()
        .writeByte(0x01)
        .writeShort(0x0203)
        .writeInt(0x04050607)
        .writeLong(0x08090A0B0C0D0E0FL)
        .writeTwoBytes(0x10, 0x11)
        .writeThreeBytes(0x12, 0x1314)
        .writeFourBytes(0x15, 0x16, 0x1718)
        .writeFiveBytes(0x19, 0x1A1B, 0x1C1D);
    assertArrayEquals(bytes(0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A,
        0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
        0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D), written(writer));
  }

  @Test
  void writesLengthPrefixedAsciiString() {
    assertArrayEquals(bytes(0x00, 0x02, 'h', 'i'), written(new ByteWriter().writeUtf8("hi")));
  }

  @Test
  void encodesNullTwoAndThreeByteCharsAndPatchesPrefixAfterAsciiStart() {
    ByteWriter writer = new ByteWriter(0).writeByte(0x7F).writeUtf8("A\0\u00e9\u20ac");
    // The prefix 8 is 1 for A, plus 2 for the null as C0 80, plus 2 for é, plus 3 for the euro
    // sign.
    assertArrayEquals(bytes(0x7F, 0x00, 0x08, 'A', 0xC0, 0x80, 0xC3, 0xA9, 0xE2, 0x82, 0xAC),
        written(writer));
  }

  @Test
  void refusesTooLongStringsAndBrokenCount() {
    // 65,536 ASCII bytes, like 21,846 × 3 = 65,538 below, exceed the two-byte prefix's 65,535.
    assertRefused(IllegalArgumentException.class,
        () -> new ByteWriter().writeUtf8("x".repeat(65_536)));
    assertRefused(IllegalArgumentException.class,
        () -> new ByteWriter().writeUtf8("\u20ac".repeat(21_846)));
    ByteWriter broken = new ByteWriter(1);
    // A count past the one-byte buffer must make writeByte fail with an AssertionError.
    broken.count = 2;
    assertRefused(AssertionError.class, () -> broken.writeByte(0));
  }

  @Test
  void writesByteSliceAndReservesForNullSource() {
    ByteWriter writer = new ByteWriter()
        .writeBytes(bytes(1, 2, 3, 4), 1, 2)
        .writeBytes(null, 0, 3);
    // A null source of length 3 adds three zero bytes.
    assertArrayEquals(bytes(2, 3, 0, 0, 0), written(writer));
  }

  @Test
  void growsToTwiceTheSizeKeepingWhatWasWritten() {
    ByteWriter writer = new ByteWriter().writeBytes(null, 0, 63).writeByte(9);
    // 63 + 1 bytes exactly fill 64 bytes, so no growth happens yet.
    assertEquals(64, writer.buffer.length);
    writer.writeShort(0x0A0B);
    // 66 bytes are needed, but the size doubles to 128.
    assertEquals(128, writer.buffer.length);
    assertArrayEquals(bytes(9, 0x0A, 0x0B), Arrays.copyOfRange(writer.buffer, 63, 66));
  }

  @Test
  void growsToWhatIsNeededFromZeroAndAfterWrappedArray() {
    ByteWriter empty = new ByteWriter(0).writeInt(0x01020304);
    // A zero-sized buffer grows to exactly the 4 bytes needed.
    assertEquals(4, empty.buffer.length);
    assertArrayEquals(bytes(1, 2, 3, 4), written(empty));
    // The wrapped array counts as already written, so 7 follows 5 and 6.
    assertArrayEquals(bytes(5, 6, 7), written(new ByteWriter(bytes(5, 6)).writeByte(7)));
  }
}
