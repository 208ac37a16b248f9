package com.lanvelix.baselib.crypto.exception;

/**
 * 签名异常
 * 
 * 
 */
public class SignatureException extends PKCS7SignatureException {
    private static final long serialVersionUID = 1L;

    /**
     * 构造本类的一个新实例
     * 
     * @param msg
     *            异常信息
     */
    public SignatureException(String msg) {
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
    public SignatureException(String msg, Throwable parent) {
        super(msg, parent);
    }
}
