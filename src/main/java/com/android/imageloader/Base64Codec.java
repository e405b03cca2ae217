/*
 * Implements standard Base64 with '=' padding over two lookup tables that the static initializer
 * builds once. encode turns each 3-byte group into four alphabet characters and pads a final 1 or
 * 2 bytes. decode strips whitespace and requires a multiple of four characters. It returns null
 * for any character outside the alphabet or for a malformed last quad.
 */
package com.android.imageloader;

public final class Base64Codec
{
  /**
   * Indexed by character code below 128; holds each alphabet character's 6-bit value and -1 for
   * every other code, which isBase64Char relies on.
   */
  private static final byte[] decodeTable = new byte[128];
  /**
   * Inverse of decodeTable: maps a 6-bit value 0..63 to its alphabet character.
   */
  private static final char[] encodeTable;

  static
  {
    encodeTable = new char[64];
    // Every slot starts at -1, so only the 64 characters set below count as valid.
    for (int i = 0; i < 128; i++)
      decodeTable[i] = -1;
    // Upper-case letters, lower-case letters and digits take the values 0-25, 26-51 and 52-61; '+'
    // and '/' take 62 and 63.
    for (int k = 90; k >= 65; k--)
      decodeTable[k] = ((byte)(k - 65));
    for (int m = 122; m >= 97; m--)
      decodeTable[m] = ((byte)(26 + (m - 97)));
    for (int n = 57; n >= 48; n--)
      decodeTable[n] = ((byte)(52 + (n - 48)));
    decodeTable[43] = 62;
    decodeTable['/'] = 63;
    for (int index = 0; index <= 25; index++)
      encodeTable[index] = ((char)(index + 65));
    int lowerIndex = 26;
    int lowerOffset = 0;
    while (lowerIndex <= 51)
    {
      encodeTable[lowerIndex] = ((char)(97 + lowerOffset));
      lowerIndex++;
      lowerOffset++;
    }
    int digitIndex = 52;
    int digitOffset = 0;
    while (digitIndex <= 61)
    {
      encodeTable[digitIndex] = ((char)(48 + digitOffset));
      digitIndex++;
      digitOffset++;
    }
    encodeTable[62] = 43;
    encodeTable[63] = 47;
  }

  public static String encode(byte[] data)
  {
    if (data == null)
      return null;
    // Output holds one quad per full 24-bit group, plus one padded quad for any rest; 4 bytes give
    // 32 bits, one group and 8 leftover bits, so 8 characters.
    int bitCount = 8 * data.length;
    if (bitCount == 0)
      return "";
    int remainderBits = bitCount % 24;
    int groupCount = bitCount / 24;
    char[] arrayOfChar = new char[(remainderBits != 0 ? groupCount + 1 : groupCount) * 4];
    int readPos = 0;
    int writePos = 0;
    for (int group = 0; group < groupCount; group++)
    {
      byte b1 = data[readPos++];
      byte b2 = data[readPos++];
      byte b3 = data[readPos++];
      byte low2 = (byte)(b2 & 0xF);
      byte low1 = (byte)(b1 & 0x3);
      // right shifts that do not carry the sign bit into the result
      byte high1 = (b1 & ~0x7F) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xC0);
      byte high2 = (b2 & ~0x7F) == 0 ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xF0);
      byte high3 = (b3 & ~0x7F) == 0 ? (byte)(b3 >> 6) : (byte)(b3 >> 6 ^ 0xFC);
      // Sextets: top 6 bits of b1; low 2 of b1 with top 4 of b2; low 4 of b2 with top 2 of b3; low
      // 6 of b3.
      arrayOfChar[writePos++] = encodeTable[high1];
      arrayOfChar[writePos++] = encodeTable[(high2 | low1 << 4)];
      arrayOfChar[writePos++] = encodeTable[(high3 | low2 << 2)];
      arrayOfChar[writePos++] = encodeTable[(b3 & 0x3F)];
    }
    // One leftover byte yields two characters and "=="; its low 2 bits become the top of the
    // second sextet, with zeros below.
    if (remainderBits == 8)
    {
      byte b1 = data[readPos];
      byte low1 = (byte)(b1 & 0x3);
      byte high1 = (b1 & ~0x7F) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xC0);
      arrayOfChar[writePos] = encodeTable[high1];
      arrayOfChar[writePos + 1] = encodeTable[(low1 << 4)];
      arrayOfChar[writePos + 2] = '=';
      arrayOfChar[writePos + 3] = '=';
    }
    else if (remainderBits == 16)
    {
      // Two leftover bytes yield three characters and one '='.
      byte b1 = data[readPos];
      byte b2 = data[readPos + 1];
      byte low2 = (byte)(b2 & 0xF);
      byte low1 = (byte)(b1 & 0x3);
      byte high1 = (b1 & ~0x7F) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xC0);
      byte high2 = (b2 & ~0x7F) == 0 ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xF0);
      arrayOfChar[writePos] = encodeTable[high1];
      arrayOfChar[writePos + 1] = encodeTable[(high2 | low1 << 4)];
      arrayOfChar[writePos + 2] = encodeTable[(low2 << 2)];
      arrayOfChar[writePos + 3] = '=';
    }
    return new String(arrayOfChar);
  }

  private static boolean isPadding(char paramChar)
  {
    return paramChar == '=';
  }

  public static byte[] decode(String encoded)
  {
    if (encoded == null)
      return null;
    char[] arrayOfChar = encoded.toCharArray();
    int length;
    if (arrayOfChar == null)
    {
      length = 0;
    }
    else
    {
      // drop whitespace, compacting the remaining characters in place
      length = 0;
      for (int pos = 0; pos < arrayOfChar.length; pos++)
      {
        char c = arrayOfChar[pos];
        if (!((c == ' ') || (c == '\r') || (c == '\n') || (c == '\t')))
          arrayOfChar[length++] = arrayOfChar[pos];
      }
    }
    // After whitespace removal the length must be a multiple of four; an empty or all-whitespace
    // string gives an empty array.
    if (length % 4 != 0)
      return null;
    int quadCount = length / 4;
    if (quadCount == 0)
      return new byte[0];
    // Sized for full quads; a padded last quad is copied into a shorter array below.
    byte[] decoded = new byte[quadCount * 3];
    int readPos = 0;
    int writePos = 0;
    int quad;
    // Every quad except the last must hold only alphabet characters; padding is accepted only in
    // the final quad.
    for (quad = 0; quad < quadCount - 1; quad++)
    {
      char c1 = arrayOfChar[readPos++];
      if (!isBase64Char(c1))
        return null;
      char c2 = arrayOfChar[readPos++];
      if (!isBase64Char(c2))
        return null;
      char c3 = arrayOfChar[readPos++];
      if (!isBase64Char(c3))
        return null;
      char c4 = arrayOfChar[readPos++];
      if (!isBase64Char(c4))
        return null;
      byte b1 = decodeTable[c1];
      byte b2 = decodeTable[c2];
      byte b3 = decodeTable[c3];
      byte b4 = decodeTable[c4];
      // The casts drop bits shifted above 8. For example, "TWFu" has sextets 19, 22, 5 and 46,
      // which give 19<<2|22>>4 = 77, 6<<4|1 = 97, and 5<<6|46 = 366, truncated to 110.
      decoded[writePos++] = ((byte)(b1 << 2 | b2 >> 4));
      decoded[writePos++] = ((byte)((b2 & 0xF) << 4 | b3 >> 2 & 0xF));
      decoded[writePos++] = ((byte)(b3 << 6 | b4));
    }
    char c1 = arrayOfChar[readPos++];
    if (!isBase64Char(c1))
      return null;
    char c2 = arrayOfChar[readPos++];
    if (!isBase64Char(c2))
      return null;
    byte b1 = decodeTable[c1];
    byte b2 = decodeTable[c2];
    // Read without advancing: the last quad must be four alphabet characters, two plus "==", or
    // three plus "=".
    char c3 = arrayOfChar[readPos];
    char c4 = arrayOfChar[readPos + 1];
    if ((isBase64Char(c3)) && (isBase64Char(c4)))
    {
      byte b3 = decodeTable[c3];
      byte b4 = decodeTable[c4];
      decoded[writePos] = ((byte)(b1 << 2 | b2 >> 4));
      decoded[writePos + 1] = ((byte)((b2 & 0xF) << 4 | b3 >> 2 & 0xF));
      decoded[writePos + 2] = ((byte)(b4 | b3 << 6));
      return decoded;
    }
    if ((isPadding(c3)) && (isPadding(c4)))
    {
      // With "==", the unused low 4 bits of the second sextet must be zero, so non-canonical
      // endings are rejected.
      if ((b2 & 0xF) != 0)
        return null;
      // Here quad equals quadCount - 1 and writePos equals quad * 3, so the result keeps all full
      // quads plus one byte.
      byte[] result = new byte[quad * 3 + 1];
      System.arraycopy(decoded, 0, result, 0, quad * 3);
      result[writePos] = ((byte)(b1 << 2 | b2 >> 4));
      return result;
    }
    if ((!isPadding(c3)) && (isPadding(c4)))
    {
      byte b3 = decodeTable[c3];
      // With a single '=', the low 2 bits of the third sextet must be zero.
      if ((b3 & 0x3) != 0)
        return null;
      byte[] result = new byte[quad * 3 + 2];
      System.arraycopy(decoded, 0, result, 0, quad * 3);
      result[writePos] = ((byte)(b1 << 2 | b2 >> 4));
      result[writePos + 1] = ((byte)((b2 & 0xF) << 4 | b3 >> 2 & 0xF));
      return result;
    }
    // Any other last quad, such as '=' followed by a data character, gives null.
    return null;
  }

  private static boolean isBase64Char(char paramChar)
  {
    // Codes of 128 and above are rejected before they can index the table.
    return paramChar < 128 && decodeTable[paramChar] != -1;
  }
}
