package com.lanvelix.baselib.crypto.exception;

/**
 *信任管理器异常类 
 *
 */
public class TrustManagerException extends Exception {

	/**
	 * 版本ID
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * 构造本类的一个新实例
     * 
     * @param msg
     *            异常信息
     */
    public TrustManagerException(String msg) {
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
    public TrustManagerException(String msg, Throwable parent) {
        super(msg, parent);
    }

}
