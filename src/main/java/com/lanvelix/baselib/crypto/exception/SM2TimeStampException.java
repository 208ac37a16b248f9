package com.lanvelix.baselib.crypto.exception;

/**
 * SM2时间戳异常
 * 
 */
public class SM2TimeStampException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造本类的一个新实例
     * 
     * @param msg 异常信息
     */
    public SM2TimeStampException(String msg) {
        super(msg);
    }
	
	

    /**
     * 构造本类的一个新实例
     * 
     * @param msg 异常信息
     * @param parent 扩展异常父类
     */
    public SM2TimeStampException(String msg, Throwable parent) {
        super(msg, parent);
    }
}
