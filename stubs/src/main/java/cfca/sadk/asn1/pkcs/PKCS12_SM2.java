/*
 * Stand-in for the vendor SADK's SM2 PFX. Not PKCS#12: a DER SEQUENCE { certificate,
 * OCTET STRING } whose octets are the raw key d||x||y under SM4/CBC/PKCS7Padding, with key and IV
 * taken from SM3 of the password. The certificate reads back without the password.
 */
package cfca.sadk.asn1.pkcs;

import cfca.sadk.algorithm.common.CBCParam;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.algorithm.util.SM2AndItsCloseSymAlgUtil;
import cfca.sadk.x509.certificate.X509Cert;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;

public class PKCS12_SM2 {

    public static byte[] generateSM2Data(X509Cert cert, PrivateKey key, String password) throws Exception {
        SM2PrivateKey sm2Key = key instanceof SM2PrivateKey ? (SM2PrivateKey) key
                : new SM2PrivateKey(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) key).getS()));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(ASN1Primitive.fromByteArray(cert.getEncoded()));
        v.add(new DEROctetString(crypt(true, sm2Key.getDByBytesWithPublicKey(), password)));
        return new DERSequence(v).getEncoded("DER");
    }

    /** The two parts of an SM2 PFX given as DER or Base64. */
    public static ASN1Sequence load(byte[] pfx) {
        return ASN1Sequence.getInstance(pfx.length > 0 && pfx[0] == 0x30 ? pfx : Base64.decode(pfx));
    }

    /** SM4/CBC/PKCS7Padding under the key and IV taken from SM3 of the password. */
    public static byte[] crypt(boolean encrypt, byte[] data, String password) throws Exception {
        byte[] pwd = password.getBytes("UTF-8");
        SM3Digest digest = new SM3Digest();
        byte[] hash = new byte[32];
        digest.update(pwd, 0, pwd.length);
        digest.doFinal(hash, 0);
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(hash, 0, key, 0, 16);
        System.arraycopy(hash, 16, iv, 0, 16);
        Mechanism mechanism = new Mechanism("SM4/CBC/PKCS7Padding");
        CBCParam param = new CBCParam();
        param.setIv(iv);
        mechanism.setParam(param);
        return SM2AndItsCloseSymAlgUtil.crypto(false, encrypt, key, data, mechanism);
    }
}
