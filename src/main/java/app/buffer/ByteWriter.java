package app.buffer;

public class ByteWriter {
  byte[] buffer;
  int count;

  /**
   * Creates a new ByteWriter with the default initial capacity.
   */
  public ByteWriter() {
    buffer = new byte[64];
  }

  /**
   * Creates a new ByteWriter with a specific initial capacity.
   *
   * @param initialCapacity the initial capacity to use
   */
  public ByteWriter(int initialCapacity) {
    buffer = new byte[initialCapacity];
  }

  /**
   * Creates a new ByteWriter wrapping an existing byte array.
   */
  ByteWriter(byte[] buffer) {
    this.buffer = buffer;
    this.count = buffer.length;
  }

  /**
   * Writes a single byte to the buffer.
   *
   * @param b the byte to write
   * @return this ByteWriter instance for chaining
   */
  public ByteWriter writeByte(int b) {
    if (count + 1 > buffer.length) grow(1);
    buffer[count++] = (byte) b;
    return this;
  }

  /**
   * Writes two bytes to the buffer.
   *
   * @param b1 the first byte to write
   * @param b2 the second byte to write
   * @return this ByteWriter instance for chaining
   */
  ByteWriter writeTwoBytes(int b1, int b2) {
    if (count + 2 > buffer.length) grow(2);
    buffer[count++] = (byte) b1;
    buffer[count++] = (byte) b2;
    return this;
  }

  /**
   * Writes a short (16-bit) value to the buffer.
   *
   * @param s the short value to write
   * @return this ByteWriter instance for chaining
   */
  public ByteWriter writeShort(int s) {
    if (count + 2 > buffer.length) grow(2);
    buffer[count++] = (byte) (s >>> 8);
    buffer[count++] = (byte) s;
    return this;
  }

  /**
   * Writes three bytes to the buffer.
   *
   * @param b1 the byte to write
   * @param s  the short value to write
   * @return this ByteWriter instance for chaining
   */
  ByteWriter writeThreeBytes(int b1, int s) {
    if (count + 3 > buffer.length) grow(3);
    buffer[count++] = (byte) b1;
    buffer[count++] = (byte) (s >>> 8);
    buffer[count++] = (byte) s;
    return this;
  }

  /**
   * Writes four bytes to the buffer.
   *
   * @param b1 the first byte to write
   * @param b2 the second byte to write
   * @param s  the short value to write
   * @return this ByteWriter instance for chaining
   */
  ByteWriter writeFourBytes(int b1, int b2, int s) {
    if (count + 4 > buffer.length) grow(4);
    buffer[count++] = (byte) b1;
    buffer[count++] = (byte) b2;
    buffer[count++] = (byte) (s >>> 8);
    buffer[count++] = (byte) s;
    return this;
  }

  /**
   * Writes an integer value to the buffer.
   *
   * @param value the integer value to write
   * @return this ByteWriter instance for chaining
   */
  public ByteWriter writeInt(int value) {
    if (count + 4 > buffer.length) grow(4);
    byte[] data = this.buffer;
    data[count++] = (byte) (value >>> 24);
    data[count++] = (byte) (value >>> 16);
    data[count++] = (byte) (value >>> 8);
    data[count++] = (byte) value;
    return this;
  }

  /**
   * Writes five bytes to the buffer.
   *
   * @param b1 the byte to write
   * @param s1 the first short value to write
   * @param s2 the second short value to write
   * @return this ByteWriter instance for chaining
   */
  ByteWriter writeFiveBytes(int b1, int s1, int s2) {
    if (count + 5 > buffer.length) grow(5);
    buffer[count++] = (byte) b1;
    buffer[count++] = (byte) (s1 >>> 8);
    buffer[count++] = (byte) s1;
    buffer[count++] = (byte) (s2 >>> 8);
    buffer[count++] = (byte) s2;
    return this;
  }

  /**
   * Writes a long (64-bit) value to the buffer.
   *
   * @param value the long value to write
   * @return this ByteWriter instance for chaining
   */
  public ByteWriter writeLong(long value) {
    if (count + 8 > buffer.length) grow(8);
    byte[] data = this.buffer;
    int i = (int) (value >>> 32);
    data[count++] = (byte) (i >>> 24);
    data[count++] = (byte) (i >>> 16);
    data[count++] = (byte) (i >>> 8);
    data[count++] = (byte) i;
    i = (int) value;
    data[count++] = (byte) (i >>> 24);
    data[count++] = (byte) (i >>> 16);
    data[count++] = (byte) (i >>> 8);
    data[count++] = (byte) i;
    return this;
  }

  /**
   * Writes a UTF-8 encoded string to the buffer. The string must not exceed
   * 65535 bytes in UTF-8 encoding.
   *
   * @param value the string to write
   * @return this ByteWriter instance for chaining
   * @throws IllegalArgumentException if the UTF-8 encoded string exceeds 65535
   *                                  bytes
   */
  public ByteWriter writeUtf8(String value) {
    int length = value.length();
    if (length > 65_535) {
      throw new IllegalArgumentException(
          decodeString(-1519841178, 1519824216, -1519829870));
    }
    if (count + 2 + length > buffer.length) grow(2 + length);

    byte[] data = this.buffer;
    int offset = count;
    data[offset++] = (byte) (length >>> 8);
    data[offset++] = (byte) length;

    for (int i = 0; i < length; i++) {
      char c = value.charAt(i);

      if (c >= 0x01 && c <= 0x7F) {
        data[offset++] = (byte) c;
      } else {
        this.count = offset;
        return encodeUtf8(value, i, 65_535);
      }
    }

    this.count = offset;
    return this;
  }

  /**
   * Fallback method for writing UTF-8 strings containing special characters. Used
   * when the string contains null bytes or other special characters.
   *
   * @param value    the string to encode
   * @param start    the starting position in the string
   * @param maxBytes the maximum number of bytes to write
   * @return this ByteWriter instance for chaining
   */
  ByteWriter encodeUtf8(String value, int start, int maxBytes) {
    int utf8Length = start;

    for (int i = start; i < value.length(); i++) {
      char c = value.charAt(i);

      if (c >= 1 && c <= 127) utf8Length++;
      else if (c <= 2047) utf8Length += 2;
      else utf8Length += 3;
    }

    if (utf8Length > maxBytes) {
      throw new IllegalArgumentException(
          decodeString(-1670534636, -1670531918, -1670543647));
    }
    // Patch the length prefix written before the ASCII part
    int lengthOffset = count - start - 2;
    if (lengthOffset >= 0) {
      this.buffer[lengthOffset] = (byte) (utf8Length >>> 8);
      this.buffer[lengthOffset + 1] = (byte) utf8Length;
    }

    if (count + utf8Length - start > this.buffer.length) grow(utf8Length - start);

    // Encode the characters
    byte[] buffer = this.buffer;
    int offset = count;
    for (int i = start; i < value.length(); i++) {
      char c = value.charAt(i);

      if (c >= 1 && c <= 0x7F) {
        buffer[offset++] = (byte) c;
      } else if (c <= 0x7FF) {
        buffer[offset++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
        buffer[offset++] = (byte) (0x80 | (c & 0x3F));
      } else {
        buffer[offset++] = (byte) (0xE0 | ((c >> 12) & 0xF));
        buffer[offset++] = (byte) (0x80 | ((c >> 6) & 0x3F));
        buffer[offset++] = (byte) (0x80 | (c & 0x3F));
      }
    }

    this.count = offset;
    return this;
  }

  /**
   * Writes a portion of a byte array to the buffer.
   *
   * @param source the byte array to write from
   * @param offset the offset in the source array
   * @param length the number of bytes to write
   * @return this ByteWriter instance for chaining
   */
  public ByteWriter writeBytes(byte[] source, int offset, int length) {
    if (count + length > buffer.length) grow(length);
    if (source != null) System.arraycopy(source, offset, buffer, count, length);
    count += length;
    return this;
  }

  /**
   * Grows the internal buffer to accommodate more data.
   *
   * @param n the minimum number of additional bytes needed
   */
  private void grow(int n) {
    if (count > buffer.length) {
      throw new AssertionError(decodeString(1426534094, -1426535825, 1426522680));
    }
    int newSize = Math.max(buffer.length * 2, count + n);
    byte[] grownArray = new byte[newSize];
    System.arraycopy(buffer, 0, grownArray, 0, count);
    buffer = grownArray;
  }

  private static String key;

  public static void setKey(String k) {
    key = k;
  }

  public static String getKey() {
    return key;
  }

  private static final String[] strings;
  private static final String[] stringCache;

  // Unpacks the encrypted string table
  static {
    String[] decoded = new String[3];
    int decodedCount = 0;
    String packed =
        "4\u00b8\u00f2\u00ef\u009b\u00bc\u0006\u00a2\u00c5\n\u00e1\u0011V\u00e4\u00e4c\u00f3\u0089FW\u0014\"\u0005g\u00d4\u0014_\u00c3\u0088W\u00d1\u00ebZ\u00e5$\u00a6bP\u00dd\u00ab\u00da\u00f6\u00cf\u0001[\u00c6qngR\u00fc\u00d1\u000fk\u00a1\r\u0015\u00df-\"h\u00bfC\u0093\u00c2u\u0016\u00f4\u00f9\u00ca\u00c9\u00e4\u00ba\u0008\n\u00c9\u00fbN";
    int packedLength = packed.length();
    char chunkLength = '\u0015';
    int position = -1;
    setKey(null);
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask =
            switch (j % 7) {
              case 0 -> 91;
              case 1 -> 31;
              case 2 -> 126;
              case 3 -> 48;
              case 4 -> 100;
              case 5 -> 55;
              default -> 109;
            };
        chars[j] = (char) (chars[j] ^ (63 ^ mask));
        j++;
      } while (j < chars.length);
      decoded[decodedCount++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      break;
    }
    strings = decoded;
    stringCache = new String[3];
  }

  // Decrypts an entry of the string table and caches the result
  private static String decodeString(int key1, int key2, int key3) {
    int state = (key1 ^ key3 ^ 11508) & 0xFFFF;
    if (stringCache[state] == null) {
      char[] chars = strings[state].toCharArray();
      int lengthKey =
          switch (chars[0] & 0xFF) {
            case 0 -> 61;
            case 1 -> 198;
            case 2 -> 208;
            case 3 -> 9;
            case 4 -> 242;
            case 5 -> 71;
            case 6 -> 17;
            case 7 -> 174;
            case 8 -> 1;
            case 9 -> 75;
            case 10 -> 106;
            case 11 -> 253;
            case 12 -> 58;
            case 13 -> 230;
            case 14 -> 54;
            case 15 -> 56;
            case 16 -> 12;
            case 17 -> 33;
            case 18 -> 146;
            case 19 -> 105;
            case 20 -> 113;
            case 21 -> 44;
            case 22 -> 205;
            case 23 -> 63;
            case 24 -> 74;
            case 25 -> 124;
            case 26 -> 18;
            case 27 -> 70;
            case 28 -> 25;
            case 29 -> 119;
            case 30 -> 199;
            case 31 -> 217;
            case 32 -> 52;
            case 33 -> 64;
            case 34 -> 206;
            case 35 -> 94;
            case 36 -> 147;
            case 37 -> 21;
            case 38 -> 225;
            case 39 -> 152;
            case 40 -> 122;
            case 41 -> 32;
            case 42 -> 193;
            case 43 -> 8;
            case 44 -> 213;
            case 45 -> 235;
            case 46 -> 140;
            case 47 -> 19;
            case 48 -> 53;
            case 49 -> 251;
            case 50 -> 133;
            case 51 -> 194;
            case 52 -> 186;
            case 53 -> 187;
            case 54 -> 162;
            case 55 -> 6;
            case 56 -> 222;
            case 57 -> 157;
            case 58 -> 148;
            case 59 -> 143;
            case 60 -> 114;
            case 61 -> 40;
            case 62 -> 163;
            case 63 -> 229;
            case 64 -> 88;
            case 65 -> 89;
            case 66 -> 211;
            case 67 -> 82;
            case 68 -> 39;
            case 69 -> 5;
            case 70 -> 23;
            case 71 -> 189;
            case 72 -> 27;
            case 73 -> 182;
            case 74 -> 11;
            case 75 -> 111;
            case 76 -> 22;
            case 77 -> 238;
            case 78 -> 91;
            case 79 -> 86;
            case 80 -> 197;
            case 81 -> 72;
            case 82 -> 129;
            case 83 -> 37;
            case 84 -> 49;
            case 85 -> 135;
            case 86 -> 226;
            case 87 -> 120;
            case 88 -> 76;
            case 89 -> 78;
            case 90 -> 173;
            case 91 -> 250;
            case 92 -> 20;
            case 93 -> 126;
            case 94 -> 178;
            case 95 -> 220;
            case 96 -> 14;
            case 97 -> 31;
            case 98 -> 85;
            case 99 -> 181;
            case 100 -> 246;
            case 101 -> 196;
            case 102 -> 60;
            case 103 -> 83;
            case 104 -> 107;
            case 105 -> 110;
            case 106 -> 255;
            case 107 -> 151;
            case 108 -> 68;
            case 109 -> 34;
            case 110 -> 210;
            case 111 -> 90;
            case 112 -> 156;
            case 113 -> 190;
            case 114 -> 185;
            case 115 -> 179;
            case 116 -> 55;
            case 117 -> 30;
            case 118 -> 188;
            case 119 -> 43;
            case 120 -> 239;
            case 121 -> 167;
            case 122 -> 65;
            case 123 -> 139;
            case 124 -> 42;
            case 125 -> 80;
            case 126 -> 141;
            case 127 -> 41;
            case 128 -> 24;
            case 129 -> 158;
            case 130 -> 51;
            case 131 -> 214;
            case 132 -> 87;
            case 133 -> 46;
            case 134 -> 26;
            case 135 -> 207;
            case 136 -> 3;
            case 137 -> 79;
            case 138 -> 93;
            case 139 -> 132;
            case 140 -> 159;
            case 141 -> 13;
            case 142 -> 201;
            case 143 -> 35;
            case 144 -> 136;
            case 145 -> 57;
            case 146 -> 249;
            case 147 -> 165;
            case 148 -> 168;
            case 149 -> 62;
            case 150 -> 161;
            case 151 -> 137;
            case 152 -> 97;
            case 153 -> 69;
            case 154 -> 7;
            case 155 -> 184;
            case 156 -> 123;
            case 157 -> 109;
            case 158 -> 77;
            case 159 -> 224;
            case 160 -> 99;
            case 161 -> 45;
            case 162 -> 125;
            case 163 -> 121;
            case 164 -> 118;
            case 165 -> 191;
            case 166 -> 66;
            case 167 -> 47;
            case 168 -> 98;
            case 169 -> 102;
            case 170 -> 130;
            case 171 -> 48;
            case 172 -> 170;
            case 173 -> 166;
            case 174 -> 95;
            case 175 -> 149;
            case 176 -> 195;
            case 177 -> 232;
            case 178 -> 227;
            case 179 -> 84;
            case 180 -> 0;
            case 181 -> 172;
            case 182 -> 164;
            case 183 -> 212;
            case 184 -> 234;
            case 185 -> 241;
            case 186 -> 175;
            case 187 -> 101;
            case 188 -> 240;
            case 189 -> 16;
            case 190 -> 127;
            case 191 -> 112;
            case 192 -> 28;
            case 193 -> 36;
            case 194 -> 81;
            case 195 -> 176;
            case 196 -> 73;
            case 197 -> 183;
            case 198 -> 248;
            case 199 -> 128;
            case 200 -> 108;
            case 201 -> 231;
            case 202 -> 204;
            case 203 -> 247;
            case 204 -> 117;
            case 205 -> 67;
            case 206 -> 155;
            case 207 -> 92;
            case 208 -> 177;
            case 209 -> 169;
            case 210 -> 200;
            case 211 -> 223;
            case 212 -> 254;
            case 213 -> 245;
            case 214 -> 203;
            case 215 -> 202;
            case 216 -> 29;
            case 217 -> 138;
            case 218 -> 59;
            case 219 -> 171;
            case 220 -> 38;
            case 221 -> 160;
            case 222 -> 103;
            case 223 -> 116;
            case 224 -> 15;
            case 225 -> 144;
            case 226 -> 96;
            case 227 -> 209;
            case 228 -> 215;
            case 229 -> 50;
            case 230 -> 145;
            case 231 -> 219;
            case 232 -> 4;
            case 233 -> 134;
            case 234 -> 2;
            case 235 -> 115;
            case 236 -> 104;
            case 237 -> 216;
            case 238 -> 192;
            case 239 -> 180;
            case 240 -> 243;
            case 241 -> 218;
            case 242 -> 153;
            case 243 -> 10;
            case 244 -> 233;
            case 245 -> 100;
            case 246 -> 131;
            case 247 -> 252;
            case 248 -> 228;
            case 249 -> 142;
            case 250 -> 154;
            case 251 -> 236;
            case 252 -> 237;
            case 253 -> 244;
            case 254 -> 221;
            default -> 150;
          };
      int keyState = ((key2 ^ key3) & 0xFF) - lengthKey;
      keyState = keyState < 0 ? keyState + 256 : keyState;
      int magicNumber = ((((key2 ^ key3) & 0xFFFF) >>> 8) - lengthKey);
      magicNumber = magicNumber < 0 ? magicNumber + 256 : magicNumber;
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ keyState);
          keyState = (keyState >>> 3 | keyState << 5) & 0xFF;
          keyState = (keyState ^ chars[i]) & 0xFF;
        } else {
          chars[i] = (char) (chars[i] ^ magicNumber);
          magicNumber = (magicNumber >>> 3 | magicNumber << 5) & 0xFF;
          magicNumber = (magicNumber ^ chars[i]) & 0xFF;
        }
      }
      stringCache[state] = new String(chars).intern();
    }
    return stringCache[state];
  }
}
