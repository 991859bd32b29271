package vn.syrovel.giotmauvang.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;

/**
 * The app sends Base64(RSA/ECB/PKCS1Padding(md5hex(password))) made with assets/raw/public.rsa; the
 * matching PKCS#8 private key is private.der on the class path.
 */
final class Passwords {
    private static PrivateKey key;

    private Passwords() {
    }

    private static synchronized PrivateKey key() {
        if (key == null) {
            try (InputStream in = Passwords.class.getResourceAsStream("/private.der")) {
                if (in == null) throw new IllegalStateException("private.der missing from the class path");
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(in.readAllBytes()));
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("cannot load private.der", e);
            }
        }
        return key;
    }

    /** The md5 hex the app encrypted, lower case; null when the field is blank or does not decrypt. */
    static String decrypt(String field) {
        if (field == null || field.isBlank()) return null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key());
            String md5 = new String(c.doFinal(Base64.getMimeDecoder().decode(field.trim())), StandardCharsets.UTF_8).trim();
            return md5.matches("[0-9a-fA-F]{32}") ? md5.toLowerCase() : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
