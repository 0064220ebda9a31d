/*
 * Decrypts the app secret of the site's live settings. The live server encrypts it with
 * AES/ECB/PKCS5Padding under the 16 UTF-8 bytes of the request's timestamp and sends the cipher
 * bytes as standard Base64.
 */
package com.sohu.kuaizhan.wrapper.live.Auth;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NewAes {

    /**
     * 解密, 失败时抛出异常
     */
    public static String Decrypt(String src, String key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] plain = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }
}
