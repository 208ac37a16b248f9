package com.lanvelix.baselib.crypto.exception;

/**
 * EC加密异常
 * 
 */
public class ECCryptoProcessorException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造本类的一个新实例
     * 
     * @param msg
     *            异常信息
     */
    public ECCryptoProcessorException(String msg) {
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
    public ECCryptoProcessorException(String msg, Throwable parent) {
        super(msg, parent);
    }
}
