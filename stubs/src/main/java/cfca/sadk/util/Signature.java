/*
 * Stand-in for the vendor SADK's PKCS#7 verifier: checks the SM2 signature of a SignedData made
 * as PKCS7SignedData packages it (signature over the content itself), input DER or Base64.
 */
package cfca.sadk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.x509.certificate.X509Cert;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import java.util.Collection;

public class Signature {

    private static final String SM2_SIGN = "1.2.156.10197.1.301.1";

    private X509Cert signerCert;

    public boolean p7VerifyMessageAttach(byte[] p7, Session session) throws Exception {
        CMSSignedData signedData = new CMSSignedData(der(p7));
        if (signedData.getSignedContent() == null) {
            return false;
        }
        return verify(signedData, (byte[]) signedData.getSignedContent().getContent(), session);
    }

    public boolean p7VerifyMessageDetach(byte[] source, byte[] p7, Session session) throws Exception {
        return verify(new CMSSignedData(new CMSProcessableByteArray(source), der(p7)), source, session);
    }

    /** The signer's certificate of the last verify. */
    public X509Cert getSignerCert() {
        return signerCert;
    }

    public byte[] getContentFromP7SignData(byte[] p7) throws Exception {
        CMSSignedData signedData = new CMSSignedData(der(p7));
        return signedData.getSignedContent() == null ? null : (byte[]) signedData.getSignedContent().getContent();
    }

    private boolean verify(CMSSignedData signedData, byte[] content, Session session) throws Exception {
        signerCert = null;
        SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
        Collection matches = signedData.getCertificates().getMatches(signer.getSID());
        if (matches.isEmpty() || !SM2_SIGN.equals(signer.getEncryptionAlgOID()) || signer.getSignedAttributes() != null) {
            return false;
        }
        signerCert = new X509Cert(((X509CertificateHolder) matches.iterator().next()).getEncoded());
        return session.verify(new Mechanism("sm3WithSM2Encryption"), signerCert.getPublicKey(), content,
                signer.getSignature());
    }

    private static byte[] der(byte[] p7) {
        return p7.length > 0 && p7[0] == 0x30 ? p7 : Base64.decode(p7);
    }
}
