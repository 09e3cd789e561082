package com.eg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.BitSet;

public class EgURLEncoder {
  static BitSet dontNeedEncoding;

  /**
   * Value 32, subtracted from a lower-case hex digit to give the upper-case one, e.g. 'a' becomes
   * 'A'.
   */
  static final int caseDiff = 'a' - 'A';

  static String dfltEncName = null;

  /**
   * RFC 2396 states: <blockquote>
   * <ul>
   * <li>Within a query component, the characters ";", "/", "?", ":", "@", "&",
   * "=", "+", ",", and "$" are reserved.</li>
   *
   * <li>Within a path segment, the characters "/", ";", "=", "?" are
   * reserved.</li>
   *
   * </ul>
   * </blockquote>
   *
   * The BitSet dontNeedEncoding holds the characters that are not URL encoded:
   * letters, digits, space, '-', '_', '.' and '*'.
   */
  static {
    // Only characters below 256 are checked against this set; any higher char gives false and is
    // encoded.
    dontNeedEncoding = new BitSet(256);
    int i;
    for (i = 'a'; i <= 'z'; i++) {
      EgURLEncoder.dontNeedEncoding.set(i);
    }
    for (i = 'A'; i <= 'Z'; i++) {
      EgURLEncoder.dontNeedEncoding.set(i);
    }
    for (i = '0'; i <= '9'; i++) {
      EgURLEncoder.dontNeedEncoding.set(i);
    }
    EgURLEncoder.dontNeedEncoding.set(' '); /*
                                             * encoding a space to a + is done
                                             * in the encode() method
                                             */
    EgURLEncoder.dontNeedEncoding.set('-');
    EgURLEncoder.dontNeedEncoding.set('_');
    EgURLEncoder.dontNeedEncoding.set('.');
    EgURLEncoder.dontNeedEncoding.set('*');

    // Static Initializer for dfltEncName
    EgURLEncoder.dfltEncName = (String) AccessController
        .doPrivileged(new PrivilegedAction() {
          @Override
          public Object run() {
            return System.getProperty("file.encoding");
          }
        });
  }

  /**
   * Translates a string into <code>x-www-form-urlencoded</code> format, using
   * the given encoding scheme to obtain the bytes for unsafe characters.
   *
   * @param s
   *          <code>String</code> to be translated.
   * @param enc
   *          name of the character encoding.
   *
   * @return the translated <code>String</code>.
   */
  public static String encode(final String s,
      final String enc) throws UnsupportedEncodingException {

    boolean needToChange = false;
    boolean dirty = false;
    // Throws NullPointerException on a null string; an unknown encoding name throws
    // UnsupportedEncodingException here.
    final StringBuffer out = new StringBuffer(s.length());
    ByteArrayOutputStream buf = new ByteArrayOutputStream(10); // io buffer
    OutputStreamWriter writer = new OutputStreamWriter(buf, enc);

    for (int i = 0; i < s.length(); i++) {
      int c = s.charAt(i);
      if (EgURLEncoder.dontNeedEncoding.get(c)) {
        if (c == ' ') {
          c = '+';
          needToChange = true;
        }
        out.append((char) c);
        dirty = true;
      } else {
        // Only worry about character encoding when we have to.
        try {
          // A new writer is made after plain characters so that no encoder state is carried over
          // from an earlier run of unsafe characters.
          if (dirty) {
            writer = new OutputStreamWriter(buf, enc);
            dirty = false;
          }
          writer.write(c);

          /*
           * If this character represents the start of a Unicode surrogate pair,
           * then pass in two characters. It's not clear what should be done if
           * a bytes reserved in the surrogate pairs range occurs outside of a
           * legal surrogate pair. For now, just treat it as if it were any
           * other character.
           */
          if ((c >= 0xD800) && (c <= 0xDBFF)) {
            if (((i + 1) < s.length()) && (s.charAt(i + 1) >= 0xDC00)
                && (s.charAt(i + 1) <= 0xDFFF)) {
              writer.write(s.charAt(i + 1));
              i++;
            }
          }
          writer.flush();
        } catch (final IOException e) {
          // A character the writer cannot encode is dropped from the output.
          buf.reset();
          continue;
        }
        final byte[] ba = buf.toByteArray();
        for (int j = 0; j < ba.length; j++) {

          out.append('%');

          // Each byte becomes %XY with upper-case hex; e.g. byte 0xE9 gives "%E9".
          char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
          if (Character.isLetter(ch)) {
            ch -= EgURLEncoder.caseDiff;
          }
          out.append(ch);
          ch = Character.forDigit(ba[j] & 0xF, 16);
          if (Character.isLetter(ch)) {
            ch -= EgURLEncoder.caseDiff;
          }
          out.append(ch);
        }
        buf.reset();
        needToChange = true;
      }
    }
    // The original object is returned when no character was changed.
    return (needToChange ? out.toString() : s);
  }

  public static void main(final String[] args) {
    try {
      final String encvalue = encode("aaaa", "UTF-8");
      System.out.println("Encoded value" + encvalue);
    } catch (final Exception e) {
    }

  }

}
