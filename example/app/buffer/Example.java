package app.buffer;

import java.util.HexFormat;

/**
 * Writes each command-line argument as a length-prefixed UTF-8 string and
 * prints the byte count and the written bytes in hex.
 */
public class Example {
  /**
   * Runs the example.
   *
   * @param args the strings to write
   */
  public static void main(String[] args) {
    for (String arg : args) {
      ByteWriter writer = new ByteWriter();
      try {
        writer.writeUtf8(arg);
        System.out.println(writer.count + " bytes: "
            + HexFormat.ofDelimiter(" ").formatHex(writer.buffer, 0, writer.count));
      } catch (IllegalArgumentException e) {
        System.out.println(e.getMessage());
      }
    }
  }
}
