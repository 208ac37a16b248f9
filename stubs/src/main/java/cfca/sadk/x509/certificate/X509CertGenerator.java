/*
 * Stand-in for the vendor SADK's certificate generator: builds and signs an X.509 v3 certificate
 * with BouncyCastle. "sm3WithSM2Encryption" is signed through the Session, other names (such as
 * SHA1withRSA) through JCA.
 */
package cfca.sadk.x509.certificate;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.Session;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class X509CertGenerator {

    private static final String SM3_WITH_SM2 = "sm3WithSM2Encryption";

    private String issuer;
    private String subject;
    private PublicKey publicKey;
    private String signatureAlg;
    private String serialNumber;
    private Date notBefore;
    private Date notAfter;
    private final List<Extension> extensions = new ArrayList<Extension>();

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public void setSignatureAlg(String signatureAlg) {
        this.signatureAlg = signatureAlg;
    }

    /** The serial number in hex. */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public void addExtension(Extension extension) {
        extensions.add(extension);
    }

    /** The DER encoding of the certificate signed with the issuer's key. */
    public byte[] generateX509Cert(PrivateKey issuerKey, Session session) throws Exception {
        boolean sm2 = SM3_WITH_SM2.equalsIgnoreCase(signatureAlg);
        AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find(sm2 ? "SM3withSM2" : signatureAlg);

        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(new BigInteger(serialNumber, 16)));
        generator.setIssuer(new X500Name(issuer));
        generator.setSubject(new X500Name(subject));
        generator.setStartDate(new Time(notBefore));
        generator.setEndDate(new Time(notAfter));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
        generator.setSignature(sigAlg);
        if (!extensions.isEmpty()) {
            generator.setExtensions(new Extensions(extensions.toArray(new Extension[extensions.size()])));
        }
        TBSCertificate tbs = generator.generateTBSCertificate();
        byte[] tbsBytes = tbs.getEncoded("DER");

        byte[] signature;
        if (sm2) {
            signature = session.sign(new Mechanism(SM3_WITH_SM2), issuerKey, tbsBytes);
        } else {
            Signature signer = Signature.getInstance(signatureAlg, new BouncyCastleProvider());
            signer.initSign(issuerKey);
            signer.update(tbsBytes);
            signature = signer.sign();
        }
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(sigAlg);
        v.add(new DERBitString(signature));
        return new DERSequence(v).getEncoded("DER");
    }
}
