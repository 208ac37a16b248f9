package com.lanvelix.baselib.crypto.exception;

/**
 * 消息摘要异常
 * 
 */
public class DigestException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造本类的一个新实例
     * 
     * @param msg
     *            异常信息
     */
    public DigestException(String msg) {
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
    public DigestException(String msg, Throwable parent) {
        super(msg, parent);
    }
}
