/*
 * Stand-in for the vendor SADK's key helper: the private key of an SM2 PFX made by PKCS12_SM2.
 * A wrong password fails: the key read must belong to the certificate's public key.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.asn1.pkcs.PKCS12_SM2;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.util.Arrays;

public class KeyUtil {

    public static SM2PrivateKey getPrivateKeyFromSM2(byte[] pfx, String password) throws Exception {
        ASN1Sequence parts = PKCS12_SM2.load(pfx);
        byte[] encrypted = ASN1OctetString.getInstance(parts.getObjectAt(1)).getOctets();
        byte[] d = Arrays.copyOf(PKCS12_SM2.crypt(false, encrypted, password), 32);
        SM2PrivateKey key = new SM2PrivateKey(d);
        byte[] raw = key.getDByBytesWithPublicKey();
        ECPoint w = ((ECPublicKey) CertUtil.getCertFromSM2(pfx).getPublicKey()).getW();
        if (!new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).equals(w.getAffineX())
                || !new BigInteger(1, Arrays.copyOfRange(raw, 64, 96)).equals(w.getAffineY())) {
            throw new IllegalArgumentException("wrong password for the SM2 PFX");
        }
        return key;
    }
}
