package com.lanvelix.baselib.crypto.exception;

/**
 * RSA解密异常
 * 
 */
public class RSADecryptException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造本类的一个新实例
     * 
     * @param msg
     *            异常信息
     */
    public RSADecryptException(String msg) {
        super(msg);
    }

    /**
     * 构造本类的一个新实例
     * 
     * @param msg
     *            异常信息
     * @param parent
     *            扩展异常父类
     */
    public RSADecryptException(String msg, Throwable parent) {
        super(msg, parent);
    }
}
