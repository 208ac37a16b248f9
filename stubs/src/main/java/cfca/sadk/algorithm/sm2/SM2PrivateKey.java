/*
 * Stand-in for the vendor SADK's SM2 private key: an ECPrivateKey on sm2p256v1 (PKCS#8 encoding)
 * built from the raw form d||x||y (96 bytes) or d alone (32 bytes, the public point is computed).
 */
package cfca.sadk.algorithm.sm2;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

public class SM2PrivateKey implements ECPrivateKey {

    private static final long serialVersionUID = 1L;
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");

    private final BigInteger d;
    private final ECPoint q;

    public SM2PrivateKey(byte[] raw) {
        if (raw == null || (raw.length != 96 && raw.length != 32)) {
            throw new IllegalArgumentException("SM2 private key must be 96 bytes (d||x||y) or 32 bytes (d)");
        }
        d = new BigInteger(1, slice(raw, 0));
        if (raw.length == 96) {
            q = SM2_CURVE.getCurve().createPoint(new BigInteger(1, slice(raw, 32)), new BigInteger(1, slice(raw, 64)));
        } else {
            q = SM2_CURVE.getG().multiply(d).normalize();
        }
    }

    private static byte[] slice(byte[] raw, int offset) {
        byte[] part = new byte[32];
        System.arraycopy(raw, offset, part, 0, 32);
        return part;
    }

    /** The raw form d||x||y, 32 bytes each, big-endian. */
    public byte[] getDByBytesWithPublicKey() {
        byte[] raw = new byte[96];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, d), 0, raw, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()), 0, raw, 32, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()), 0, raw, 64, 32);
        return raw;
    }

    public BigInteger getS() {
        return d;
    }

    public ECParameterSpec getParams() {
        return new ECNamedCurveSpec("sm2p256v1", SM2_CURVE.getCurve(), SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        try {
            AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1);
            return new PrivateKeyInfo(alg, new org.bouncycastle.asn1.sec.ECPrivateKey(256, d,
                    new DERBitString(q.getEncoded(false)), null)).getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }
}
