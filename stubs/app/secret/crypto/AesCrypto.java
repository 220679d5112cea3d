// Stand-in for the decoder of the SDK's built-in client secret (the plain form SecretManager decodes
// with a key kept in the code). It is not available here: every member refuses, so nothing is decoded.
package app.secret.crypto;

import java.security.NoSuchAlgorithmException;

public final class AesCrypto {

    public final Encoding encoding = new Encoding();
    public final Keys keys = new Keys();

    public byte[] decrypt(byte[] key, byte[] data) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("not available");
    }

    public byte[] encrypt(byte[] key, byte[] data) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("not available");
    }

    public static final class Encoding {
        public final Base64 base64 = new Base64();
    }

    public static final class Base64 {
        public byte[] decode(String text) throws NoSuchAlgorithmException {
            throw new NoSuchAlgorithmException("not available");
        }
    }

    public static final class Keys {
        public byte[] deriveKey(String text) throws NoSuchAlgorithmException {
            throw new NoSuchAlgorithmException("not available");
        }
    }
}
