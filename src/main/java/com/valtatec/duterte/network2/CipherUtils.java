/*
 * Decrypts byte arrays with a lazily created Cipher keyed by KeyHolder, and XOR-decodes byte
 * arrays into strings. The charset and transformation names are themselves XOR-decoded at class
 * load. Because the cipher is shared static state, the two decrypt methods are synchronized.
 */
package com.valtatec.duterte.network2;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import com.valtatec.duterte.network.crypto.KeyHolder;

public class CipherUtils {

    private static Cipher cipher = null;
    private static final String charsetName = xorDecode(new byte[]{});
    private static final String keyAlgorithm = xorDecode(new byte[]{});
    private static final String transformation = xorDecode(new byte[]{});

    /**
     * Mutates the argument in place, so decoding the same array twice restores the original bytes;
     * returns null on any exception.
     */
    public static String xorDecode(byte[] decodeBytes) {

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
     * Returns null when decryption fails, because new String on a null array throws and the
     * exception is caught.
     */
    public synchronized static String decryptString(byte[] decryptBytes) {

        String decryptedString = null;
        try {
            decryptedString = new String(decryptBytes(decryptBytes), charsetName);
        } catch (Exception ignored) {
        }

        return decryptedString;

    }

    /**
     * Creates the cipher on first use; on any failure it resets cipher to null so the next call
     * rebuilds it, and it returns null. After doFinal the cipher returns to its initialised state,
     * ready for reuse.
     */
    public synchronized static byte[] decryptBytes(byte[] encryptedBytes) {

            byte[] decryptedBytes = null;
            try {

                if (cipher == null) {
                    cipher = Cipher.getInstance(transformation);
                    cipher.init(Cipher.DECRYPT_MODE, new KeyHolder(), new IvParameterSpec(KeyHolder.generateIv(cipher.getBlockSize())));
                }

                decryptedBytes = cipher.doFinal(encryptedBytes);

            } catch (Exception intentionallyLeftBlank) {
                cipher = null;
            }

            return decryptedBytes;

        }
    }
