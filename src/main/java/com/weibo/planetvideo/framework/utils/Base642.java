package com.weibo.planetvideo.framework.utils;

/**
 * Standard Base64 alphabet with '=' padding.
 */
public final class Base642 {
    /**
     * The 64 valid Base64 values, followed by the '=' padding character.
     */
    private static char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
                    .toCharArray();
    /**
     * -1 marks every byte outside the alphabet, '=' included, so decode skips it.
     */
    private static byte[] DECODE_TABLE = new byte[256];
    static {
        for (int i = 0; i < 256; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'A'; i <= 'Z'; i++)
            DECODE_TABLE[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++)
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        for (int i = '0'; i <= '9'; i++)
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * The output size comes from the input length. Input must hold only alphabet characters plus
     * up to two trailing '='. For example "TWE=" gives 3 bytes minus 1 for padding, so 2. Any
     * other skipped character breaks the size check at the end.
     */
    public static byte[] decode(byte[] data) {
        // Output length, less one byte for each trailing '=' padding
        int len = ((data.length + 3) / 4) * 3;
        if (data.length > 0 && data[data.length - 1] == '=')
            --len;
        if (data.length > 1 && data[data.length - 2] == '=')
            --len;
        byte[] out = new byte[len];

        int shift = 0; // # of excess bits stored in accum
        int accum = 0; // excess bits
        int index = 0;

        // we now go through the entire array (NOT using the 'padded length')
        for (int ix = 0; ix < data.length; ix++) {
            // Masking maps negative bytes to indexes 128–255 instead of out of range.
            int value = DECODE_TABLE[data[ix] & 0xFF];

            // skip over non-translatable data
            if (value < 0)
                continue;

            accum <<= 6; // bits shift up by 6 each time thru
            shift += 6; // loop, with new bits being put in
            accum |= value; // at the bottom.
            if (shift >= 8) // whenever there are 8 or more shifted in,
            {
                shift -= 8; // write them out (from the top, leaving any
                out[index++] = // excess at the bottom for next iteration.
                        (byte) ((accum >> shift) & 0xff);
            }
        }
        if (index != out.length)
            throw new RuntimeException("miscalculated data length!");
        return out;
    }

    /**
     * Base64-encodes the given data.
     *
     * @param data the bytes to encode
     * @return base64-encoded char[]
     */
    public static char[] encodeToChars(byte[] data) {
        int length = data.length;
        // Four chars for every started 3-byte group; for example 4 bytes gives 8 chars.
        char[] out = new char[(length + 2) / 3 * 4];

        for (int i = 0, index = 0; i < length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;

            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < length) {
                val |= (0xFF & (int) data[i + 1]);

                trip = true;
            }
            val <<= 8;
            if ((i + 2) < length) {
                val |= (0xFF & (int) data[i + 2]);

                quad = true;
            }
            // Index 64 is '=', used in place of the missing second or third byte.
            out[index + 3] = ALPHABET[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = ALPHABET[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = ALPHABET[val & 0x3F];
            val >>= 6;
            out[index + 0] = ALPHABET[val & 0x3F];
        }
        return out;
    }

    /**
     * Base64-encodes the given data.
     *
     * @param data the bytes to encode
     * @return base64-encoded bytes
     */
    public static byte[] encode(byte[] data) {
        int length = data.length;
        byte[] out = new byte[(length + 2) / 3 * 4];
        for (int i = 0, index = 0; i < length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;

            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < length) {
                val |= (0xFF & (int) data[i + 1]);

                trip = true;
            }
            val <<= 8;
            if ((i + 2) < length) {
                val |= (0xFF & (int) data[i + 2]);

                quad = true;
            }
            out[index + 3] = (byte) (ALPHABET[(quad ? (val & 0x3F) : 64)]);
            val >>= 6;
            out[index + 2] = (byte) (ALPHABET[(trip ? (val & 0x3F) : 64)]);
            val >>= 6;
            out[index + 1] = (byte) (ALPHABET[val & 0x3F]);
            val >>= 6;
            out[index + 0] = (byte) (ALPHABET[val & 0x3F]);
        }
        return out;
    }
}
