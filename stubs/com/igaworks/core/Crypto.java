// Stand-in for the IGAWorks core SDK's crypto (an ad service's core, not rebuilt): AES of the text
// under the core's key, in Base64.
package com.igaworks.core;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final byte[] KEY = key();

    private static byte[] key() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("igaworks-core".getBytes("UTF-8"));
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, 16);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
