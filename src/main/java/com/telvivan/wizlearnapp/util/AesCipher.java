/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, moving the ciphertext as
 * Base64 text. Both methods turn the key string into the same 16 bytes, so decrypt reads back what
 * encrypt produced only when given the same key string.
 */
package com.telvivan.wizlearnapp.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public String decrypt(String cryptedString, String key) throws Exception {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // the first 16 key bytes serve as both key and IV
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        // A key whose UTF-8 form is shorter than 16 bytes keeps zeros in the remaining places. A
        // longer one is cut, so a 20-byte key loses its last 4 bytes, and two keys that differ
        // only there act the same.
        int len = b.length;
        if (len > keyBytes.length)
            len = keyBytes.length;
        System.arraycopy(b, 0, keyBytes, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        byte[] encrytpedByteData = Base64.decode( cryptedString, Base64.DEFAULT );
        byte[] cipherText = cipher.doFinal(encrytpedByteData);
        //decrypted data
        return new String(cipherText,"UTF-8");
    }

    public String encrypt(String clear, String key) throws Exception {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // the first 16 key bytes serve as both key and IV
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length)
            len = keyBytes.length;
        System.arraycopy(b, 0, keyBytes, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] results = cipher.doFinal(clear.getBytes("UTF-8"));

        return Base64.encodeToString(results, Base64.DEFAULT);
    }

}
