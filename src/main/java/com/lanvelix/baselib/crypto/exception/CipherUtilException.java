package com.lanvelix.baselib.crypto.exception;

/**
 * 加密工具异常
 * 
 */
public class CipherUtilException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造本类的一个新实例
     * 
     * @param msg
     *            异常信息
     */
    public CipherUtilException(String msg) {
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
    public CipherUtilException(String msg, Throwable parent) {
        super(msg, parent);
    }
}
