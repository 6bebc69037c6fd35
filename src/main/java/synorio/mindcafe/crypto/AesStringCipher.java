/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and accepting
 * Base64 text. Each public method hands its input to the nested helper along with the same
 * class-level key. The helper builds a new Cipher on every call and uses the same fixed IV each
 * time, so a given plaintext always gives the same ciphertext. The Legacy methods run exactly the
 * same code as encrypt and decrypt, so text written through one pair can be read through the
 * other.
 */
package synorio.mindcafe.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no instance state, so every instance behaves the same and callers can create one per use.
 */
public class AesStringCipher {

    /** The key the server shares to read and write these values; AES takes 16, 24 or 32 bytes. */
    private static final String KEY = "mindcafe.aes.key";

    public AesStringCipher(){
    }

    /**
     * Example: the 5 UTF-8 bytes of "hello" are padded to one 16-byte block, which Base64 turns
     * into 24 characters plus a line break.
     */
    public String encrypt(String value) throws Exception {
        return AesHelper.encrypt(value, KEY);
    }

    /**
     * Input that was not produced with this key and IV normally fails in doFinal, most often with
     * BadPaddingException, instead of returning text.
     */
    public String decrypt(String encrypted) throws Exception {
        return AesHelper.decrypt(encrypted, KEY);
    }

    /**
     * Gives exactly the same output as encrypt for the same input.
     */
    @Deprecated
    public String encryptLegacy(String value) throws Exception {
        return AesHelper.encrypt(value, KEY);
    }
    @Deprecated
    public String decryptLegacy(String encrypted) throws Exception {
        return AesHelper.decrypt(encrypted, KEY);
    }

    /**
     * Both methods read this IV field, so encryption and decryption must see the same bytes for a
     * round trip to succeed.
     */
    private static class AesHelper {
        // 16 byte
        public static byte[] iv = {0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00};

        /*
         * @param String str 암호화할 문자열
         * @return String str 암호화된 문자열
         * @throws Exception encrypt 자체에서 throw할 수 있는 모든 예외
         */
        public static String encrypt(String str, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                NoSuchPaddingException,NoSuchPaddingException,
                InvalidKeyException, InvalidAlgorithmParameterException,
                IllegalBlockSizeException, BadPaddingException {

            byte[] textBytes = str.getBytes("UTF-8");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // The UTF-8 bytes of the key string are used directly as the AES key, so their length
            // must be 16, 24 or 32, or init throws InvalidKeyException.
            SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = null;
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
            // With Base64.DEFAULT the output breaks lines every 76 characters and ends with a
            // newline; decode with DEFAULT accepts these line breaks.
            return android.util.Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
        }

        /*
         * @param String str 복호화할 문자열
         * @param String key 암호키
         * @return String str 복호화된 문자열
         * @throws Exception decrypt 자체에서 throw할 수 있는 모든 예외
         */
        public static String decrypt(String str, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                NoSuchPaddingException, InvalidKeyException,
                InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

            byte[] textBytes = Base64.decode(str, Base64.DEFAULT);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);

            // doFinal checks and strips the PKCS5 padding before the bytes are read as UTF-8.
            return new String(cipher.doFinal(textBytes), "UTF-8");
        }
    }


}
