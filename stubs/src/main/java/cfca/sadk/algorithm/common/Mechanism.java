/*
 * Stand-in for the vendor SADK's mechanism (algorithm name plus parameter): only the members
 * this project calls.
 */
package cfca.sadk.algorithm.common;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.util.HashMap;
import java.util.Map;

public class Mechanism {

    /** Algorithm names and their object identifiers. */
    public static final Map<String, ASN1ObjectIdentifier> ALGOIDMap = new HashMap<String, ASN1ObjectIdentifier>();

    static {
        ALGOIDMap.put("sm3WithSM2Encryption", new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
    }

    private final String mechanismType;
    private Object param;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    public String getMechanismType() {
        return mechanismType;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }
}
