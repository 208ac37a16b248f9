/*
 * Stand-in for the vendor SADK's X.509 certificate: parses the DER bytes with BouncyCastle.
 */
package cfca.sadk.x509.certificate;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class X509Cert {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final byte[] encoded;
    private final Certificate certificate;
    private final X509Certificate jcaCertificate;

    public X509Cert(byte[] der) throws Exception {
        certificate = Certificate.getInstance(der);
        encoded = certificate.getEncoded("DER");
        jcaCertificate = new JcaX509CertificateConverter().setProvider(PROVIDER)
                .getCertificate(new X509CertificateHolder(certificate));
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }

    /** The subject DN as text. */
    public String getSubject() {
        return certificate.getSubject().toString();
    }

    /** "SM3withSM2" for an SM2-signed certificate, the JCA name otherwise. */
    public String getSignatureAlgName() {
        if (GMObjectIdentifiers.sm2sign_with_sm3.equals(certificate.getSignatureAlgorithm().getAlgorithm())) {
            return "SM3withSM2";
        }
        return jcaCertificate.getSigAlgName();
    }

    public PublicKey getPublicKey() {
        return jcaCertificate.getPublicKey();
    }
}
