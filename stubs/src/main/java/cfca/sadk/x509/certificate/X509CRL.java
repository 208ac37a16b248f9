/*
 * Stand-in for the vendor SADK's certificate revocation list: reads a DER CRL with BouncyCastle.
 */
package cfca.sadk.x509.certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.TBSCertList;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

public class X509CRL {

    private final CertificateList crl;

    public X509CRL(InputStream in) throws Exception {
        crl = CertificateList.getInstance(new ASN1InputStream(in).readObject());
    }

    public Date getNextUpdate() {
        return crl.getNextUpdate() == null ? null : crl.getNextUpdate().getDate();
    }

    /** Whether the certificate with this serial number is on the list. */
    public boolean isRevoke(BigInteger serial) {
        Enumeration revoked = crl.getRevokedCertificateEnumeration();
        while (revoked.hasMoreElements()) {
            TBSCertList.CRLEntry entry = (TBSCertList.CRLEntry) revoked.nextElement();
            if (entry.getUserCertificate().getValue().equals(serial)) {
                return true;
            }
        }
        return false;
    }
}
