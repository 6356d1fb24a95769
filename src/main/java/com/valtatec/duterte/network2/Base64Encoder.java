/*
 * Base64-style encoding of bytes, using an alphabet that is XOR-decoded at class load through
 * CipherUtils.xorDecode. A second static block fills reverse lookup tables from both alphabets.
 * The textual order of the static blocks matters, because the tables read encodeChars and
 * decodeChars, which must already be set. BitmapUtils uses encode to turn PNG bytes into text.
 */
package com.valtatec.duterte.network2;

public class Base64Encoder {

    private static final byte[] encodeTableSource;
    private static final byte[] decodeTableSource;
    private static final char[] encodeChars;
    private static final char[] decodeChars;

    static {

        encodeTableSource = new byte[] {
        };

        decodeTableSource = new byte[] {
        };

        encodeChars = CipherUtils.xorDecode(encodeTableSource).toCharArray();
        decodeChars = CipherUtils.xorDecode(decodeTableSource).toCharArray();

    }

    /**
     * These tables are indexed by character code, so every alphabet character must be below 128 or
     * the static block throws.
     */
    private static int[] decodeTableB = new int[128];
    private static int[] decodeTableA = new int[128];

    static {
        for (int i = 0; i < encodeChars.length; i++) {
            decodeTableA[encodeChars[i]&0xFF] = i;
        }
        for (int i = 0; i < decodeChars.length; i++) {
            decodeTableB[decodeChars[i]] = i;
        }
    }

    public static String encode(byte[] data) {

        StringBuilder buffer = new StringBuilder();
        int pos = 0;
        // left counts the bytes missing from the final group: for a length of 5, len is 3 and left
        // is (3 - 2) % 3 = 1, so case 1 handles two trailing bytes and adds one "="; for a length
        // of 6, left is 0 and no padding is added.
        int len = data.length / 3 * 3;
        int left = (3 - data.length % 3) % 3;

        while (pos < len) {

            // Each full group of 3 bytes yields 4 characters of 6 bits each, and the & 0x3F masks
            // keep only the bits belonging to that 6-bit slot.
            buffer.append(encodeChars[(data[pos] & 0xFF) >> 2]);
            buffer.append(encodeChars[((data[pos] << 4) & 0x3F) | (data[pos + 1] & 0xFF) >> 4]);

            buffer.append(encodeChars[((data[pos + 1] << 2) & 0x3F) | (data[pos + 2] & 0xFF) >> 6]);
            buffer.append(encodeChars[data[pos + 2] & 0x3F]);

            pos += 3;

        }

        switch (left) {

            case 1:

                buffer.append(encodeChars[(data[pos] & 0xFF) >> 2]);
                buffer.append(encodeChars[((data[pos] << 4) & 0x3F) | (data[pos+1] & 0xFF) >> 4]);
                buffer.append(encodeChars[((data[pos + 1] << 2) & 0x3F)]);
                buffer.append("=");

                break;

            case 2:

                // A single trailing byte produces two characters, the second holding its low 2
                // bits shifted up, followed by "==".
                buffer.append(encodeChars[(data[pos] & 0xFF) >> 2]);
                buffer.append(encodeChars[((data[pos] << 4) & 0x3F)]);
                buffer.append("==");

                break;

        }

        return buffer.toString();

    }

    public static boolean isEmpty(String value) {
        return (value == null || value.length() == 0);
    }

}
