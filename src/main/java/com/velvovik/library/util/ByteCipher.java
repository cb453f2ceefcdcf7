package com.velvovik.library.util;

/**
 * The stream cipher of the encrypted cache (RC4 with the whole key). The key stream starts anew
 * for each cipher, and the cache makes one cipher per 8 KB block, so a block is encrypted and
 * decrypted alike.
 */
public class ByteCipher {

    private final int[] state = new int[256];
    private int i;
    private int j;

    public ByteCipher(byte[] key) {
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("empty key");
        }
        for (int n = 0; n < 256; n++) {
            state[n] = n;
        }
        int k = 0;
        for (int n = 0; n < 256; n++) {
            k = (k + state[n] + (key[n % key.length] & 0xff)) & 0xff;
            int t = state[n];
            state[n] = state[k];
            state[k] = t;
        }
    }

    /** A new array: the data xor the key stream. */
    public byte[] encrypt(byte[] data) {
        byte[] out = new byte[data.length];
        for (int n = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            out[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return out;
    }

    public byte[] decrypt(byte[] data) {
        return encrypt(data);
    }
}
