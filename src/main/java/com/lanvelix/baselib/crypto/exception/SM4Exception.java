package com.lanvelix.baselib.crypto.exception;

/**
 * SM4异常类
 * 
 */
public class SM4Exception extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造本类的一个新实例
     * 
     * @param msg 异常信息
     */
    public SM4Exception(String msg) {
        super(msg);
    }

    /**
     * 构造本类的一个新实例
     * 
     * @param msg 异常信息
     * @param parent 扩展异常父类
     */
    public SM4Exception(String msg, Throwable parent) {
        super(msg, parent);
    }
}
