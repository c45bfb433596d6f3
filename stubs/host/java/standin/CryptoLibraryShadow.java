package standin;

import com.obvabex.bt045q.data.KwEncryptData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the crypto library (the native library "KwEncryptData"), registered as a
 * Robolectric shadow: it skips the System.loadLibrary and encodes with Base64 over UTF-8 bytes,
 * the encoding the bundled ir_db stores its key fields in. Text that is not Base64 decodes to
 * null, which kwDecode turns into "".
 */
@Implements(value = KwEncryptData.class, isInAndroidSdk = false)
public class CryptoLibraryShadow {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String kwDecryptData(String str) {
        try {
            return new String(Base64.getDecoder().decode(str.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Implementation
    protected static String kwEncryptData(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
