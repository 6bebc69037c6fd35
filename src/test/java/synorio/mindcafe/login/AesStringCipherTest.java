package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.crypto.AesStringCipher;

/** The cipher the app shares with its server: a key AES takes, and values that come back. */
@RunWith(RobolectricTestRunner.class)
public class AesStringCipherTest {

    @Test
    public void valuesComeBackThroughBothPairs() throws Exception {
        AesStringCipher cipher = new AesStringCipher();
        String sealed = cipher.encrypt("demo@mindcafe.test");
        assertNotEquals("demo@mindcafe.test", sealed);
        assertEquals("demo@mindcafe.test", cipher.decrypt(sealed));
        assertEquals("비밀번호 1234", cipher.decryptLegacy(cipher.encryptLegacy("비밀번호 1234")));
        // The same key on both sides: what one instance seals, another opens.
        assertEquals("demo@mindcafe.test", new AesStringCipher().decrypt(sealed.trim()));
    }
}
