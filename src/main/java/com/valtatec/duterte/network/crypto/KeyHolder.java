/*
 * Supplies the secret key and IV for decryption in CipherUtils. The constructor passes keyBytes
 * and an algorithm name from decodeString to SecretKeySpec, and generateIv derives IV bytes from
 * the same keyBytes.
 */
package com.valtatec.duterte.network.crypto;

import javax.crypto.spec.SecretKeySpec;

public class KeyHolder extends SecretKeySpec {

    private static byte[] keyBytes =  {};
    
    public KeyHolder() {
        super(keyBytes, decodeString(new byte[] {}));
    }

    /**
     * XORs each byte in place with (i % 128) + 128, so the caller's array is modified; returns
     * null on any exception.
     */
    private static String decodeString(byte[] decodeBytes) {

        String decodedString = null;
        try {

            for (int count = 0; count < decodeBytes.length; count++) {
                decodeBytes[count] ^= (count % 128) + 128;
            }

            decodedString = new String(decodeBytes, "UTF-8");

        } catch (Exception ignored) {
        }

        return decodedString;

    }

    /**
     * Positions beyond keyBytes.length stay zero: for example, size 16 with 4 key bytes gives 4
     * derived bytes and then 12 zeros. The mask uses % 127, not % 128.
     */
    public static byte[] generateIv(int size) {

        byte[] initializationVector = new byte[size];

        for (int counter = 0; counter < initializationVector.length && counter < keyBytes.length; counter++) {
            initializationVector[counter] = (byte) (keyBytes[counter] ^ (counter % 127 + 128));
        }

        return initializationVector;

    }

}
