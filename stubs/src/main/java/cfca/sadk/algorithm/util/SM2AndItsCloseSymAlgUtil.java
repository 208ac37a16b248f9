/*
 * Stand-in for the vendor SADK's symmetric helper: SM4 on BouncyCastle's SM4 engine.
 * CBC when the mechanism name holds "CBC" (IV from its CBCParam, zero when none), ECB otherwise,
 * always with PKCS#7 padding whatever the name says; the callers cut or add the padding block
 * themselves for their NoPadding modes.
 */
package cfca.sadk.algorithm.util;

import cfca.sadk.algorithm.common.CBCParam;
import cfca.sadk.algorithm.common.Mechanism;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SM2AndItsCloseSymAlgUtil {

    public static byte[] crypto(boolean useJNI, boolean encrypt, byte[] key, byte[] data, Mechanism mechanism)
            throws Exception {
        BlockCipher engine = new SM4Engine();
        KeyParameter keyParam = new KeyParameter(key);
        PaddedBufferedBlockCipher cipher;
        if (mechanism.getMechanismType().toUpperCase().indexOf("CBC") >= 0) {
            byte[] iv = new byte[16];
            if (mechanism.getParam() instanceof CBCParam && ((CBCParam) mechanism.getParam()).getIv() != null) {
                iv = ((CBCParam) mechanism.getParam()).getIv();
            }
            cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine), new PKCS7Padding());
            cipher.init(encrypt, new ParametersWithIV(keyParam, iv));
        } else {
            cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
            cipher.init(encrypt, keyParam);
        }
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        len += cipher.doFinal(out, len);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
