/*
 * Stand-in for the vendor SADK's crypto session: only the members this project calls.
 * Built on the BouncyCastle copy that this stand-in relocates to cfca.sadk.org.bouncycastle.
 */
package cfca.sadk.lib.crypto;

import cfca.sadk.algorithm.common.Mechanism;

import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public interface Session {

    /** "SM4": a random 16-byte SM4 key. */
    Key generateKey(Mechanism mechanism) throws Exception;

    /** "SM2": a key pair on sm2p256v1 whose private half is an SM2PrivateKey. */
    KeyPair generateKeyPair(Mechanism mechanism) throws Exception;

    /** "sm3WithSM2Encryption": an SM3withSM2 signature (DER SEQUENCE{r, s}) over the data. */
    byte[] sign(Mechanism mechanism, PrivateKey key, byte[] data) throws Exception;

    /** Checks a signature made by {@link #sign}. */
    boolean verify(Mechanism mechanism, PublicKey key, byte[] data, byte[] signature) throws Exception;
}
