/*
 * Stand-in for the vendor SADK's SM2 settings: whether SM2 signatures include the Z value
 * (computed over the default user ID 1234567812345678). The default is true.
 */
package cfca.sadk.system.global;

public class SM2ContextConfig {

    private static volatile boolean useZValue = true;

    public static void setUseZValue(boolean value) {
        useZValue = value;
    }

    public static boolean isUseZValue() {
        return useZValue;
    }
}
