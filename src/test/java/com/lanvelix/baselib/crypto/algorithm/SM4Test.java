/*
 * JUnit 4 tests that check key generation and run data through SM4 in each of the four modes,
 * printing lengths and hex values along the way. setUp installs the same fixed 16-byte key before
 * each test, so the tests do not depend on one another. Each test catches any exception, prints it
 * and fails through assertTrue(false), so a thrown SM4Exception shows up as an assertion failure.
 * Apart from the ECB no-padding test, each one decrypts the ciphertext it just produced with the
 * same key, mode and IV, and compares the result with the original message as Strings.
 */
package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.util.HexUtil;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SM4Test {
    byte[] sm4key = null;
	@Before
	public void setUp() throws Exception {
        // 32 hex digits decode to the 16-byte key that every encryption test uses.
        sm4key = HexUtil.hex2binary("4331f80da48a7caec48c73cbf75eaeb9");
	}

	@Test
	public void testCreateKey() {
		System.out.println("-----testCreateKey begin-----");
        try {
			// This local shadows the sm4key field, so the generated key never replaces the fixed
			// test key.
			byte[] sm4key = null;
        	sm4key = SM4.createKey();
            // Prints the length in bits, so a 16-byte key shows as 128.
            System.out.println("SM4KEY LENGTH:"+sm4key.length*8);
            System.out.println("SM4KEY VALUE:"+ HexUtil.binary2hex(sm4key).toUpperCase());
            Assert.assertNotNull(sm4key);
            Assert.assertTrue(sm4key.length == 16);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue(false);
		}
		System.out.println("-----testCreateKey end-----");
	}
    
    @Test 
    public void testCBCPKCSPaddingCrypt() {
    	System.out.println("-----testCBCPKCSPaddingCrypt begin-----");
        try {
        	// A 16-byte message is one full block, so PKCS7 adds a second block and the cipher
        	// should print as 32 bytes.
        	byte[] message ="alkj123456789041".getBytes();
        	// Sixteen ASCII '0' characters give a 16-byte IV that passes the length check; it is
        	// not zero bytes, so it differs from SM4's default IV.
        	byte[] iv = "0000000000000000".getBytes();//IV
   		    byte[] cipher = SM4.encrypt(message, sm4key, SM4.SM4_CBC_PKCS7Padding, iv);
            System.out.println("~cipher LENGTH:"+cipher.length);	
            System.out.println("cipher VALUE:"+HexUtil.binary2hex(cipher));
		    Assert.assertNotNull(cipher);
		    
		    byte[] decryptedMessage = SM4.decrypt(cipher, sm4key,SM4.SM4_CBC_PKCS7Padding, iv);
		    System.out.println("decryptedMessage LENGTH:"+decryptedMessage.length);	
		    System.out.println("decryptedMessage VALUE:"+new String(decryptedMessage));
            Assert.assertTrue(new String(message).equals(new String(decryptedMessage)));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue(false);
		}
    	System.out.println("-----testCBCPKCSPaddingCrypt end-----");
    }
    
    @Test
    public void testECBPKCSPaddingCrypt() {
    	System.out.println("-----testECBPKCSPaddingCrypt begin-----");
        try {
        	// A 32-character message fills two blocks, so PKCS7 appends a third and the ciphertext
        	// is 48 bytes; ECB needs no IV, hence null.
        	byte[] message = "@38dkoiekd8u7yse@38dkoiekd8u7ys=".getBytes();
            byte[] cipher = SM4.encrypt(message, sm4key,SM4.SM4_ECB_PKCS7Padding, null);   
            System.out.println("cipher LENGTH:"+cipher.length);	
            System.out.println("cipher VALUE:"+HexUtil.binary2hex(cipher));
		    Assert.assertNotNull(cipher);
		    
		    byte[] decryptedMessage = SM4.decrypt(cipher, sm4key,SM4.SM4_ECB_PKCS7Padding, null);
		    System.out.println("decryptedMessage LENGTH:"+decryptedMessage.length);	
		    System.out.println("decryptedMessage VALUE:"+new String(decryptedMessage));
            Assert.assertTrue(new String(message).equals(new String(decryptedMessage)));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue(false);
		}
    	System.out.println("-----testECBPKCSPaddingCrypt end-----");
    }
    
    @Test
    public void testECBNOPaddingCrypt() {
    	System.out.println("-----testECBNOPaddingCrypt begin-----");
        try {
        	// Exactly 16 bytes, one block, which meets the multiple-of-16 rule of the no-padding
        	// modes.
        	byte[] message = HexUtil.hex2binary("4331f80da48a7caec48c73cbf75eaeb9");
        	byte[] cipher = SM4.encrypt(message,sm4key,SM4.SM4_ECB_NOPadding,null);   
            System.out.println("cipher LENGTH:"+cipher.length);	
            System.out.println("cipher VALUE:"+HexUtil.binary2hex(cipher).toUpperCase());
		    Assert.assertNotNull(cipher);
		    
		    // The ciphertext just computed is replaced by a fixed 16-byte value, so this test
		    // checks decryption against a known value instead of a round trip; it passes only if
		    // that value is the encryption of message under sm4key.
		    cipher = HexUtil.hex2binary("08272326F0A9D792EA0E2B83689942D1");   
		    byte[] decryptedMessage = SM4.decrypt(cipher, sm4key,SM4.SM4_ECB_NOPadding, null);
		    System.out.println("decryptedMessage LENGTH:"+decryptedMessage.length);	
		    System.out.println("decryptedMessage VALUE:"+new String(HexUtil.binary2hex(decryptedMessage)));
            Assert.assertTrue(new String(message).equals(new String(decryptedMessage)));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue(false);
		}
    	System.out.println("-----testECBNOPaddingCrypt end-----");
    }
    
    @Test
    public void testCBCNOPaddingCrypt() {
    	System.out.println("-----testCBCNOPaddingCrypt begin-----");
        try {
        	byte[] pad = new byte[]{-128,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
            // This hex string must decode to a multiple of 16 bytes, or encrypt rejects it in CBC
            // no-padding mode.
            byte[] message = HexUtil.hex2binary("31323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546313233343536373839304142434445463132333435363738393041424344454631323334353637383930414243444546");
            // An explicit all-zero IV, the same value SM4 falls back to when iv is null.
            byte[] iv = HexUtil.hex2binary("00000000000000000000000000000000");//IV
   		    byte[] cipher = SM4.encrypt(message,sm4key,SM4.SM4_CBC_NOPadding,iv);   
            System.out.println("cipher LENGTH:"+cipher.length);	
            System.out.println("cipher VALUE:"+HexUtil.binary2hex(cipher));
		    Assert.assertNotNull(cipher);
		    
		    // Decryption takes the appended-block path in SM4's CBC no-padding helper, and the
		    // assertion needs its output to match message as a String.
		    byte[] decryptedMessage = SM4.decrypt(cipher, sm4key,SM4.SM4_CBC_NOPadding, iv);
		    System.out.println("decryptedMessage LENGTH:"+decryptedMessage.length);	
		    System.out.println("decryptedMessage VALUE:"+new String(decryptedMessage));
            Assert.assertTrue(new String(message).equals(new String(decryptedMessage)));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue(false);
		}
    	System.out.println("-----testCBCNOPaddingCrypt end-----");
    }

}
