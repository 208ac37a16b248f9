/*
 * Checks that merge returns the XOR of two components only in a protected form, and that decrypt,
 * given that form, recovers PINs encrypted under the plain XOR.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.algorithm.DESEncrypt;

import org.junit.Assert;
import org.junit.Test;

public class CryptoMachineProcessorTest {

	/** merge keeps the XOR of the components only in protected form; decrypt recovers the PIN under it. */
	@Test
	public void mergeThenDecryptRecoversPin() throws Exception {
		String first = CSMPCryptoProcessorJobsTest.randomHex(16);
		String second = CSMPCryptoProcessorJobsTest.randomHex(16);
		String key = CSMPCryptoProcessorJobsTest.xor(first, second);
		CryptoMachineProcessor processor = new CryptoMachineProcessor();

		String merged = processor.merge(first, second);
		Assert.assertNotEquals(key, merged);
		for (String pin : new String[] { "1234", "123456789012" }) {
			// PIN length in two hex digits, then the PIN, then F padding to one 8-byte block: 1234
			// gives 041234FFFFFFFFFF.
			String field = CSMPCryptoProcessorJobsTest.padF(String.format("%02X", pin.length()) + pin, 16);
			Assert.assertEquals(pin, processor.decrypt(DESEncrypt.doEncrypt(field, key), merged));
		}
	}
}
