/*
 * Decompresses lz-string text stored URI-encoded. The public method maps each character to its
 * six-bit value, BitReader streams those bits out, and decompress rebuilds the text LZW-style. As
 * decompress grows a dictionary of phrases, it widens the codes it reads. Every malformed case
 * ends in null rather than an exception.
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lz-string format the UI stores macro parameters in: an LZW-style code stream written
 * into URI-safe Base64 characters.
 */
public class LZString {

  /**
   * Six bits per character: A-Z are 0-25, a-z 26-51, 0-9 52-61, then "+", "-" and "$".
   */
  private static final String URI_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-$";

  private static final int BITS_PER_CHAR = 6;

  /**
   * Codes 0 and 1 introduce a literal character of 8 or 16 bits, code 2 ends the stream; the
   * dictionary starts at 3.
   */
  private static final int CHAR_8_BITS = 0;
  private static final int CHAR_16_BITS = 1;
  private static final int END_OF_STREAM = 2;

  private LZString() {
  }

  /**
   * Returns the decompressed text, or null when the input is not lz-string data: null or empty
   * input, a character outside the alphabet, a code pointing past the dictionary, a stream that
   * ends without its end marker, or anything but zero padding after that marker (so plain values
   * such as "true" or "false" come back as null). A space is read as "+", since URL decoding turns
   * "+" into a space.
   */
  public static String decompressFromEncodedURIComponent(String input) {
    // The empty check also guards BitReader, whose constructor reads values[0].
    if (input == null || input.isEmpty()) {
      return null;
    }
    String data = input.replace(' ', '+');
    int[] values = new int[data.length()];
    for (int i = 0; i < data.length(); i++) {
      // indexOf gives each character's six-bit value, e.g. 'o' gives 40; -1 means the character is
      // not in the alphabet.
      values[i] = URI_SAFE_ALPHABET.indexOf(data.charAt(i));
      if (values[i] < 0) {
        return null;
      }
    }
    return decompress(new BitReader(values));
  }

  private static String decompress(BitReader reader) {
    List<String> dictionary = new ArrayList<>();
    // Codes 0-2 are the markers above and have no entry of their own.
    dictionary.add(null);
    dictionary.add(null);
    dictionary.add(null);

    // The first code is always a literal (or the end marker), written with two bits.
    String w;
    switch (reader.read(2)) {
      case CHAR_8_BITS:
        w = String.valueOf((char) reader.read(8));
        break;
      case CHAR_16_BITS:
        w = String.valueOf((char) reader.read(16));
        break;
      case END_OF_STREAM:
        return reader.isPaddingOnly() ? "" : null;
      default:
        return null;
    }
    // The first literal takes code 3, the first free slot.
    dictionary.add(w);
    StringBuilder result = new StringBuilder(w);

    // Code width grows by one bit each time the dictionary outgrows the current width.
    int numBits = 3;
    // numBits 3 covers codes 0-7, and enlargeIn 4 is how many entries fit before the dictionary
    // (now 4 entries) reaches 8 and needs 4 bits. For example, after four more entries enlargeIn
    // becomes 8 and numBits 4; after eight more, 16 and 5.
    int enlargeIn = 4;

    while (true) {
      // Past the end, reads return zero bits, and code 0 would keep adding literals. Without this
      // check, a stream with no end marker would never stop.
      if (reader.isExhausted()) {
        return null;
      }
      int code = reader.read(numBits);
      switch (code) {
        case CHAR_8_BITS:
        case CHAR_16_BITS:
          dictionary.add(String.valueOf((char) reader.read(code == CHAR_8_BITS ? 8 : 16)));
          // The literal is now a dictionary entry, and code points at it so the shared path below
          // outputs it.
          code = dictionary.size() - 1;
          enlargeIn--;
          break;
        case END_OF_STREAM:
          return reader.isPaddingOnly() ? result.toString() : null;
        default:
          break;
      }
      // This check sits between the two dictionary additions because the literal branch adds an
      // entry of its own. Each addition must be able to widen the codes, or later codes would be
      // read one bit short.
      if (enlargeIn == 0) {
        enlargeIn = 1 << numBits;
        numBits++;
      }

      String entry;
      if (code < dictionary.size() && dictionary.get(code) != null) {
        entry = dictionary.get(code);
      } else if (code == dictionary.size()) {
        // The code being defined right now: the previous phrase plus its own first character.
        entry = w + w.charAt(0);
      } else {
        return null;
      }
      result.append(entry);

      // Every step adds the previous phrase plus the first character of the current one, the LZW
      // rule the stream was written with.
      dictionary.add(w + entry.charAt(0));
      enlargeIn--;
      w = entry;

      if (enlargeIn == 0) {
        enlargeIn = 1 << numBits;
        numBits++;
      }
    }
  }

  /**
   * Reads values bit by bit: each character's six bits from the highest down, each value from its
   * lowest bit up.
   */
  private static final class BitReader {

    private final int[] values;
    private int index;
    private int value;
    private int position;

    BitReader(int[] values) {
      this.values = values;
      this.value = values[0];
      // position is the mask of the next bit to read in value, and 32 is the highest of six bits.
      // index already points past values[0], which is loaded.
      this.position = 1 << (BITS_PER_CHAR - 1);
      this.index = 1;
    }

    /**
     * True once the last character has been fully read.
     */
    boolean isExhausted() {
      return index > values.length;
    }

    /**
     * True when nothing but zero bits is left: the rest of the current character and, at most,
     * that one character (the writer pads the last character with zeros).
     */
    boolean isPaddingOnly() {
      // (position << 1) - 1 masks the unread bits of the current character, e.g. position 4 gives
      // 7, the three low bits. index equal to the length means that character is the last one.
      return index > values.length
          || (index == values.length && (value & ((position << 1) - 1)) == 0);
    }

    int read(int bitCount) {
      int bits = 0;
      // power runs 1, 2, 4 and so on up to 2^(bitCount-1), so exactly bitCount bits are read, with
      // the first landing lowest. A first value of 40 (binary 101000) gives read(2) = 1.
      for (int power = 1; power < (1 << bitCount); power <<= 1) {
        if ((value & position) != 0) {
          bits |= power;
        }
        position >>= 1;
        if (position == 0) {
          position = 1 << (BITS_PER_CHAR - 1);
          // Past the end the reader supplies zeros instead of failing, and index still advances so
          // isExhausted can see it.
          value = index < values.length ? values[index] : 0;
          index++;
        }
      }
      return bits;
    }
  }
}
