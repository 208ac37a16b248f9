/*
 * Stand-in for the vendor SADK's software session: SM4 keys, SM2 key pairs and SM3withSM2
 * signatures on BouncyCastle. With SM2ContextConfig.setUseZValue(false) the signature is made
 * over SM3(data) without the Z value. Signatures are made as DER SEQUENCE{r, s}; verify also reads
 * the plain 64-byte r||s form that older SM2 certificates carry.
 */
package cfca.sadk.lib.crypto.bcsoft;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.system.global.SM2ContextConfig;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSAEncoding;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.spec.SecretKeySpec;

public class BCSoftLib implements Session {

    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2_CURVE);
    private static final SecureRandom RANDOM = new SecureRandom();

    public Key generateKey(Mechanism mechanism) throws Exception {
        if (!"SM4".equalsIgnoreCase(mechanism.getMechanismType())) {
            throw new IllegalArgumentException("unsupported mechanism: " + mechanism.getMechanismType());
        }
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return new SecretKeySpec(key, "SM4");
    }

    public KeyPair generateKeyPair(Mechanism mechanism) throws Exception {
        if (!"SM2".equalsIgnoreCase(mechanism.getMechanismType())) {
            throw new IllegalArgumentException("unsupported mechanism: " + mechanism.getMechanismType());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        KeyPair pair = generator.generateKeyPair();
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) pair.getPrivate()).getS());
        return new KeyPair(pair.getPublic(), new SM2PrivateKey(d));
    }

    public byte[] sign(Mechanism mechanism, PrivateKey key, byte[] data) throws Exception {
        checkSM3WithSM2(mechanism);
        BigInteger d = ((ECPrivateKey) key).getS();
        if (SM2ContextConfig.isUseZValue()) {
            SM2Signer signer = new SM2Signer();
            signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, DOMAIN), RANDOM));
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        }
        BigInteger n = DOMAIN.getN();
        BigInteger e = new BigInteger(1, sm3(data));
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger r = e.add(DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return StandardDSAEncoding.INSTANCE.encode(n, r, s);
            }
        }
    }

    public boolean verify(Mechanism mechanism, PublicKey key, byte[] data, byte[] signature) throws Exception {
        checkSM3WithSM2(mechanism);
        java.security.spec.ECPoint w = ((ECPublicKey) key).getW();
        ECPoint q = SM2_CURVE.getCurve().createPoint(w.getAffineX(), w.getAffineY());
        DSAEncoding encoding = signature.length == 64 ? PlainDSAEncoding.INSTANCE : StandardDSAEncoding.INSTANCE;
        if (SM2ContextConfig.isUseZValue()) {
            SM2Signer signer = new SM2Signer(encoding, new SM3Digest());
            signer.init(false, new ECPublicKeyParameters(q, DOMAIN));
            signer.update(data, 0, data.length);
            return signer.verifySignature(signature);
        }
        BigInteger n = DOMAIN.getN();
        BigInteger[] rs = encoding.decode(n, signature);
        BigInteger r = rs[0], s = rs[1];
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint x1y1 = ECAlgorithms.sumOfTwoMultiplies(DOMAIN.getG(), s, q, t).normalize();
        BigInteger e = new BigInteger(1, sm3(data));
        return e.add(x1y1.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    private static void checkSM3WithSM2(Mechanism mechanism) {
        if (!"sm3WithSM2Encryption".equalsIgnoreCase(mechanism.getMechanismType())) {
            throw new IllegalArgumentException("unsupported mechanism: " + mechanism.getMechanismType());
        }
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }
}
