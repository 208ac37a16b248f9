/*
 * Stand-in for the vendor SADK's certificate helper: the certificate of an SM2 PFX made by
 * PKCS12_SM2, which needs no password.
 */
package cfca.sadk.util;

import cfca.sadk.asn1.pkcs.PKCS12_SM2;
import cfca.sadk.x509.certificate.X509Cert;

public class CertUtil {

    public static X509Cert getCertFromSM2(byte[] pfx) throws Exception {
        return new X509Cert(PKCS12_SM2.load(pfx).getObjectAt(0).toASN1Primitive().getEncoded("DER"));
    }
}
