/*
 * Stand-in for the vendor SADK's PKCS#7 SignedData: packages an SM2 signature (digest SM3,
 * signature algorithm 1.2.156.10197.1.301.1, no signed attributes, the signer's certificate
 * included) and reads the signer's certificate back from any SignedData, DER or Base64.
 */
package cfca.sadk.algorithm.common;

import cfca.sadk.lib.crypto.Session;
import cfca.sadk.x509.certificate.X509Cert;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.encoders.Base64;

import java.util.Collection;

public class PKCS7SignedData {

    private static final AlgorithmIdentifier SM3 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.401"));
    private static final AlgorithmIdentifier SM2_SIGN = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301.1"));

    private CMSSignedData signedData;

    public PKCS7SignedData(Session session) {
    }

    /** DER SignedData over source with the given SM2 signature; the content is included when attach. */
    public byte[] packageSM2SignedData(boolean attach, Object reserved, byte[] source, byte[] signature, X509Cert[] chain)
            throws Exception {
        Certificate signer = Certificate.getInstance(chain[0].getEncoded());
        SignerInfo signerInfo = new SignerInfo(
                new SignerIdentifier(new IssuerAndSerialNumber(signer.getIssuer(), signer.getSerialNumber().getValue())),
                SM3, (ASN1Set) null, SM2_SIGN, new DEROctetString(signature), (ASN1Set) null);
        ASN1EncodableVector certificates = new ASN1EncodableVector();
        for (int i = 0; i < chain.length; i++) {
            certificates.add(Certificate.getInstance(chain[i].getEncoded()));
        }
        ContentInfo content = new ContentInfo(ContentInfo.data, attach ? new DEROctetString(source) : null);
        SignedData sd = new SignedData(new DERSet(SM3), content, new DERSet(certificates), null, new DERSet(signerInfo));
        return new ContentInfo(ContentInfo.signedData, sd).getEncoded("DER");
    }

    /** Loads a SignedData given as Base64 text or as DER. */
    public void loadBase64(byte[] p7) throws Exception {
        signedData = new CMSSignedData(p7.length > 0 && p7[0] == 0x30 ? p7 : Base64.decode(p7));
    }

    public X509Cert getSignerX509Cert() throws Exception {
        SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
        Collection matches = signedData.getCertificates().getMatches(signer.getSID());
        if (matches.isEmpty()) {
            throw new IllegalStateException("the signer's certificate is not in the SignedData");
        }
        return new X509Cert(((X509CertificateHolder) matches.iterator().next()).getEncoded());
    }
}
