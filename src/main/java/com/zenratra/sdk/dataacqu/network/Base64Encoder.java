/*
 * Encodes bytes as standard padded Base64 text, using a 64-character alphabet built once in the
 * static initializer; a matching reverse table maps each alphabet character back to its 6-bit
 * index.
 */
package com.zenratra.sdk.dataacqu.network;

public class Base64Encoder {

    private static final char[] alphabet = new char['@'];
    private static final byte[] decodeTable = new byte[128];

    public Base64Encoder() {
    }

    public static char[] encode(byte[] data) {
        return encodeWithLength(data, data.length);
    }


    public static char[] encodeWithLength(byte[] data, int length) {
        // total counts the significant output characters, while out is padded to whole 4-character
        // groups: length 1 gives total 2 and "xx==", length 2 gives total 3 and "xxx=", length 3
        // gives total 4 with no padding.
        int total = (length * 4 + 2) / 3;
        char[] out = new char[(length + 2) / 3 * 4];
        int inIdx = 0;
        int outIdx = 0;

        while (inIdx < length) {
            int b1;
            int b2;
            // Missing trailing bytes are treated as zero so the last group can still be split into
            // four 6-bit indexes.
            int b0 = data[inIdx++] & 0xFF;
            if (inIdx < length) {
                b1 = data[inIdx++] & 255;
            } else {
                b1 = 0;
            }

            if (inIdx < length) {
                b2 = data[inIdx++] & 255;
            } else {
                b2 = 0;
            }

            int i1 = b0 >>> 2;
            int i2 = (b0 & 3) << 4 | b1 >>> 4;
            int i3 = (b1 & 15) << 2 | b2 >>> 6;
            int i4 = b2 & 63;
            out[outIdx++] = alphabet[i1];
            out[outIdx++] = alphabet[i2];
            // 超出有效长度的位置用 '=' 填充
            out[outIdx] = outIdx < total ? alphabet[i3] : '=';
            outIdx++;
            out[outIdx] = outIdx < total ? alphabet[i4] : '=';
            outIdx++;
        }

        return out;
    }

    static {
        int idx = 0;

        for (int i = 65; i <= 90; ++i) {
            alphabet[idx++] = (char) i;
        }

        for (int i = 97; i <= 122; ++i) {
            alphabet[idx++] = (char) i;
        }

        for (int i = 48; i <= 57; ++i) {
            alphabet[idx++] = (char) i;
        }

        alphabet[idx++] = '+';
        alphabet[idx++] = '/';

        // Characters outside the alphabet map to -1 in the reverse table.
        for (int i = 0; i < decodeTable.length; ++i) {
            decodeTable[i] = -1;
        }

        for (int i = 0; i < alphabet.length; ++i) {
            decodeTable[alphabet[i]] = (byte) i;
        }

    }
}
