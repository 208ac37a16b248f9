/*
 * Stand-in for the vendor SADK's Base64 codec, handed on to BouncyCastle's encoder.
 * Decoding skips white space and line breaks.
 */
package cfca.sadk.util;

public class Base64 {

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }

    public static byte[] decode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }

    public static byte[] decode(String data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}
