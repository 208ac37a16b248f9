/*
 * Stand-in for the vendor SADK's CBC parameter: the IV of a Mechanism.
 */
package cfca.sadk.algorithm.common;

public class CBCParam {

    private byte[] iv;

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
