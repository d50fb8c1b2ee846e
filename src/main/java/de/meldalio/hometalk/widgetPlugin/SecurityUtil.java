package de.meldalio.hometalk.widgetPlugin;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the call history that HTCallHistoryPlugin stores and WidgetFactory reads: AES, as
 * Base64 text. Neither caller has a context to hand, so the key lives here.
 */
public class SecurityUtil {

    private static final SecretKeySpec KEY = new SecretKeySpec("HT-Widget-Calls!".getBytes(), "AES");

    public static String encrypt(String data) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher;
    }
}
