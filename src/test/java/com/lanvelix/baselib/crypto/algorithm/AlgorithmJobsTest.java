package com.lanvelix.baselib.crypto.algorithm;

import static org.junit.Assert.*;

import com.lanvelix.baselib.crypto.exception.*;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class AlgorithmJobsTest {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final File DIR = new File("target/algorithm-jobs");
    private static KeyPair rsa;
    private static KeyPair otherRsa;

    @BeforeClass
    public static void setUp() throws Exception {
        DIR.mkdirs();
        Security.addProvider(new BouncyCastleProvider());
        rsa = RSA.generateRSAKeyPair();
        otherRsa = RSA.generateRSAKeyPair();
    }

    private static byte[] hex(String s) {
        byte[] b = new BigInteger("1" + s, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    private static String lowerHex(byte[] b) {
        return new BigInteger(1, b).or(BigInteger.ONE.shiftLeft(8 * b.length)).toString(16).substring(1);
    }

    private static byte[] random(int n) { byte[] b = new byte[n]; RANDOM.nextBytes(b); return b; }

    /** Every DESede mode (ECB/CBC, with and without padding) decrypts back to the message. */
    @Test
    public void desedeModesRoundTrip() throws Exception {
        byte[] key = DESede.createKey();
        byte[] iv = random(8);
        byte[] msg = "3DES text, 21 bytes!!".getBytes("UTF-8");
        assertArrayEquals(msg, DESede.decrypt(DESede.encrypt(msg, key), key));
        assertArrayEquals(msg, DESede.decrypt(DESede.encrypt(msg, key, iv), key, iv));
        for (String mode : new String[] { DESede.DESede_CBC_PKCS5Padding, DESede.DESede_CBC_NoPadding, DESede.DESede_ECB_NoPadding }) {
            byte[] in = mode.endsWith("NoPadding") ? random(32) : msg;
            assertArrayEquals(mode, in, DESede.decrypt(DESede.encrypt(in, key, mode, iv), key, mode, iv));
        }
    }

    /** 2-key 3DES in ECB and CBC equals SunJCE's DESede with the key K1|K2|K1. */
    @Test
    public void desedeTwoKeyKnownAnswer() throws Exception {
        byte[] key16 = hex("0123456789ABCDEFFEDCBA9876543210");
        byte[] key24 = hex("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        byte[] plain = hex("4E6F77206973207468652074696D6520");
        byte[] iv = random(8);
        Cipher jce = Cipher.getInstance("DESede/ECB/NoPadding", "SunJCE");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
        byte[] expected = jce.doFinal(plain);
        assertArrayEquals(expected, DESede.encrypt(plain, key16, DESede.DESede_ECB_NoPadding, null));
        assertArrayEquals(plain, DESede.decrypt(expected, key16, DESede.DESede_ECB_NoPadding, null));
        jce = Cipher.getInstance("DESede/CBC/NoPadding", "SunJCE");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(iv));
        assertArrayEquals(jce.doFinal(plain), DESede.encrypt(plain, key16, DESede.DESede_CBC_NoPadding, iv));
    }

    /** createKey gives 24 bytes (112-bit: K1|K2|K1); bad key sizes, modes, IV and unaligned data are rejected. */
    @Test
    public void desedeKeySizesAndInvalidArguments() throws Exception {
        byte[] key168 = DESede.createKey(DESede.DESEDE_KEY_168_BIT);
        byte[] key112 = DESede.createKey(DESede.DESEDE_KEY_112_BIT);
        assertEquals(24, key168.length);
        assertFalse(Arrays.equals(Arrays.copyOfRange(key168, 0, 8), Arrays.copyOfRange(key168, 16, 24)));
        assertArrayEquals(Arrays.copyOfRange(key112, 0, 8), Arrays.copyOfRange(key112, 16, 24));
        assertThrows(DESedeException.class, () -> DESede.createKey(128));
        byte[] block = new byte[8];
        assertThrows(DESedeException.class, () -> DESede.encrypt(block, key112, null, null));
        assertThrows(DESedeException.class, () -> DESede.encrypt(block, key112, "DESede/XYZ/NoPadding", null));
        assertThrows(DESedeException.class, () -> DESede.encrypt(block, new byte[10], DESede.DESede_ECB_NoPadding, null));
        assertThrows(DESedeException.class, () -> DESede.encrypt(block, key112, DESede.DESede_CBC_NoPadding, null));
        assertThrows(DESedeException.class, () -> DESede.encrypt(new byte[7], key112, DESede.DESede_ECB_NoPadding, null));
    }

    /** All four SM4 modes round trip; no-padding keeps the length, PKCS7 pads to the next block. */
    @Test
    public void sm4ModesRoundTrip() throws Exception {
        byte[] key = SM4.createKey();
        assertEquals(16, key.length);
        byte[] iv = random(16);
        for (String mode : new String[] { SM4.SM4_ECB_PKCS7Padding, SM4.SM4_CBC_PKCS7Padding, SM4.SM4_ECB_NOPadding, SM4.SM4_CBC_NOPadding }) {
            byte[] in = random(mode.endsWith("NOPadding") ? 64 : 37);
            byte[] c = SM4.encrypt(in, key, mode, iv);
            assertEquals(mode, mode.endsWith("NOPadding") ? 64 : 48, c.length);
            assertArrayEquals(mode, in, SM4.decrypt(c, key, mode, iv));
        }
    }

    /** Standard SM4 vector; CBC without IV uses a zero IV; multi-block CBC equals BC's SM4/CBC/NoPadding. */
    @Test
    public void sm4KnownAnswers() throws Exception {
        byte[] key = hex("0123456789abcdeffedcba9876543210");
        byte[] expected = hex("681edf34d206965e86b3e94f536e4246");
        assertArrayEquals(expected, SM4.encrypt(key, key, SM4.SM4_ECB_NOPadding, null));
        assertArrayEquals(key, SM4.decrypt(expected, key, SM4.SM4_ECB_NOPadding, null));
        assertArrayEquals(expected, SM4.encrypt(key, key, SM4.SM4_CBC_NOPadding, null));
        byte[] iv = random(16);
        byte[] blocks = random(80);
        Cipher bc = Cipher.getInstance("SM4/CBC/NoPadding", "BC");
        bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        assertArrayEquals(bc.doFinal(blocks), SM4.encrypt(blocks, key, SM4.SM4_CBC_NOPadding, iv));
    }

    /** No-padding modes reject data not a multiple of 16; bad IV length and unknown mode are rejected. */
    @Test
    public void sm4RejectsInvalidArguments() {
        byte[] key = new byte[16];
        assertThrows(SM4Exception.class, () -> SM4.encrypt(new byte[15], key, SM4.SM4_ECB_NOPadding, null));
        assertThrows(SM4Exception.class, () -> SM4.encrypt(new byte[17], key, SM4.SM4_CBC_NOPadding, null));
        assertThrows(SM4Exception.class, () -> SM4.decrypt(new byte[20], key, SM4.SM4_ECB_NOPadding, null));
        assertThrows(SM4Exception.class, () -> SM4.encrypt(new byte[16], key, SM4.SM4_CBC_PKCS7Padding, new byte[8]));
        assertThrows(SM4Exception.class, () -> SM4.encrypt(new byte[16], key, "SM4/OFB/NOPadding", null));
    }

    /** A failed SM4 encryption (here a 5-byte key) does not put the plaintext into its exception message. */
    @Test
    public void sm4FailureHidesPlaintext() {
        for (String mode : new String[] { SM4.SM4_ECB_PKCS7Padding, SM4.SM4_CBC_PKCS7Padding, SM4.SM4_ECB_NOPadding, SM4.SM4_CBC_NOPadding }) {
            SM4Exception e = assertThrows(mode, SM4Exception.class, () -> SM4.encrypt("PIN 123456 SECRT".getBytes("US-ASCII"), new byte[5], mode, null));
            assertFalse(mode, e.getMessage().contains("123456"));
        }
    }

    /** DES known answer ("Now is t"); DES_PKCS5pad output is read back by DES.decrypt with its padding. */
    @Test
    public void desKnownAnswerAndPkcs5Pad() throws Exception {
        byte[] key = hex("0123456789ABCDEF");
        byte[] plain = hex("4E6F772069732074");
        assertArrayEquals(hex("3FA40E8A984D4815"), DES.encrypt(plain, key));
        assertArrayEquals(plain, DES.decrypt(hex("3FA40E8A984D4815"), key));
        byte[] c = DES_PKCS5pad.encrypt("Now is the time".getBytes("US-ASCII"), key);
        assertArrayEquals(hex("3FA40E8A984D4815"), Arrays.copyOfRange(c, 0, 8));
        assertArrayEquals("Now is the time\u0001".getBytes("US-ASCII"), DES.decrypt(c, key));
        assertArrayEquals(hex("4E6F7720697320740808080808080808"), DES.decrypt(DES_PKCS5pad.encrypt(plain, key), key));
        assertThrows(DESException.class, () -> DES.encrypt(new byte[7], key));
        assertThrows(DESException.class, () -> DES_PKCS5pad.encrypt(plain, new byte[16]));
    }

    /** DESEncrypt/DESDecrypt round trip hex with a 16-byte key, lower-case output, 2-key 3DES inside. */
    @Test
    public void desHexRoundTrip() throws Exception {
        String keyHex = lowerHex(random(16));
        String msgHex = lowerHex(random(24)).toUpperCase();
        String cipherHex = DESEncrypt.doEncrypt(msgHex, keyHex);
        assertEquals(cipherHex.toLowerCase(), cipherHex);
        assertEquals(lowerHex(DESede.encrypt(hex(msgHex), hex(keyHex), DESede.DESede_ECB_NoPadding, null)), cipherHex);
        assertEquals(msgHex.toLowerCase(), DESDecrypt.doDecrypt(cipherHex, keyHex));
        assertThrows(DESEncryptException.class, () -> DESEncrypt.doEncrypt("0123456789abcdeg", keyHex));
        assertThrows(DESDecryptException.class, () -> DESDecrypt.doDecrypt(cipherHex, keyHex.substring(2)));
    }

    /** SM3/MD5/SHA-1/SHA-256 of "abc"; the stream form over a multi-buffer file equals the bytes form. */
    @Test
    public void digestKnownAnswersAndStream() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        assertArrayEquals(hex("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"), Digest.sm3(abc));
        assertArrayEquals(hex("900150983cd24fb0d6963f7d28e17f72"), Digest.md5(abc));
        assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), Digest.sha1(abc));
        assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), Digest.sha256(abc));
        assertArrayEquals(Digest.sha1(abc), Digest.digest(abc, "SHA-1"));
        byte[] data = random(10000);
        File f = new File(DIR, "digest.bin");
        Files.write(f.toPath(), data);
        for (String alg : new String[] { "SM3", "MD5", "SHA-1", "SHA-256" }) {
            try (InputStream in = new FileInputStream(f)) {
                assertArrayEquals(alg, Digest.digest(data, alg), Digest.digest(in, alg));
            }
        }
    }

    /** Digest reads a stream to its end, not to its first pause; RSA.encrypt/decrypt take data longer than a block. */
    @Test
    public void streamDigestAndRsaLongData() throws Exception {
        for (String alg : new String[] { "SM3", "MD5", "SHA-1", "SHA-256" }) {
            InputStream in = new SequenceInputStream(new ByteArrayInputStream("abc".getBytes("US-ASCII")),
                    new ByteArrayInputStream("def".getBytes("US-ASCII")));
            assertArrayEquals(alg, Digest.digest("abcdef".getBytes("US-ASCII"), alg), Digest.digest(in, alg));
        }
        byte[] data = random(1000);
        assertArrayEquals(data, RSA.decrypt(RSA.encrypt(data, rsa.getPublic().getEncoded()), rsa.getPrivate().getEncoded()));
    }

    /** hashWithSalt digests message||salt and enforces its input limits and a known algorithm. */
    @Test
    public void digestWithSalt() throws Exception {
        byte[] msg = random(100);
        byte[] salt = random(16);
        byte[] joined = Arrays.copyOf(msg, 116);
        System.arraycopy(salt, 0, joined, 100, 16);
        assertArrayEquals(Digest.sha256(joined), Digest.hashWithSalt(msg, salt, "SHA-256"));
        assertThrows(DigestException.class, () -> Digest.hashWithSalt(new byte[4097], salt, "SHA-256"));
        assertThrows(DigestException.class, () -> Digest.hashWithSalt(msg, new byte[1025], "SHA-256"));
        assertThrows(DigestException.class, () -> Digest.hashWithSalt(msg, salt, "NO-SUCH-HASH"));
    }

    /** Encrypt/decrypt, sign/verify-recover and SHA1withRSA; a wrong key or tampered data fails. */
    @Test
    public void rsaRoundTripsAndSignatures() throws Exception {
        byte[] data = random(100);
        byte[] x509 = rsa.getPublic().getEncoded();
        byte[] pkcs8 = rsa.getPrivate().getEncoded();
        byte[] c = RSA.encrypt(data, x509);
        assertEquals(128, c.length);
        assertArrayEquals(data, RSA.decrypt(c, pkcs8));
        assertArrayEquals(data, RSA.verify(RSA.sign(data, pkcs8), x509));
        assertThrows(RSADecryptException.class, () -> RSA.decrypt(c, otherRsa.getPrivate().getEncoded()));
        assertThrows(SignatureException.class, () -> RSA.verify(RSA.sign(data, pkcs8), otherRsa.getPublic().getEncoded()));
        byte[] sig = RSA.sign("SHA1withRSA", rsa.getPrivate(), data);
        assertTrue(RSA.verify("SHA1withRSA", rsa.getPublic(), data, sig));
        assertFalse(RSA.verify("SHA1withRSA", otherRsa.getPublic(), data, sig));
        data[7] ^= 1;
        assertFalse(RSA.verify("SHA1withRSA", rsa.getPublic(), data, sig));
    }

    /** RSAEncrypt/RSADecrypt split 300 bytes into three 1024-bit blocks and join them back. */
    @Test
    public void rsaMultiBlockRoundTrip() throws Exception {
        byte[] data = random(300);
        byte[] c = new RSAEncrypt().encrypt(data, rsa.getPublic(), "BC");
        assertEquals(3 * 128, c.length);
        assertArrayEquals(data, new RSADecrypt().decrypt(c, rsa.getPrivate(), "BC"));
        assertThrows(RSADecryptException.class, () -> new RSADecrypt().decrypt(Arrays.copyOf(c, 200), rsa.getPrivate(), "BC"));
    }
}
