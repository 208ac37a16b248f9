package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.exception.ECCryptoProcessorException;
import com.lanvelix.baselib.crypto.exception.PKCS7SignatureException;
import com.lanvelix.baselib.crypto.exception.TrustManagerException;
import com.lanvelix.baselib.crypto.manager.TrustManager;
import com.lanvelix.baselib.crypto.protocol.PKCS7Signature;
import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.CryptUtil;
import com.lanvelix.baselib.crypto.util.FileUtil;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * 
 * E-Commerce Cryptography Processor
 * 
 */
public class ECCryptoProcessor
{
    // 服务端私钥文件名
    public static final String SERVER_PRIVATE_KEY_FILE_NAME = "ecserver.key";

    // 服务端私钥密码文件名
    public static final String SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecserver.pwd";

    // 服务端证书请求文件名
    public static final String SERVER_CERTIFICATE_REQUEST_FILE_NAME = "ecserver.csq";

    // 服务端证书文件名
    public static final String SERVER_CERTIFICATE_FILE_NAME = "ecserver.cer";

    // 服务端证书PFX文件文件名
    public static final String SERVER_CERTIFICATE_PFX_FILE_NAME = "ecserver.pfx";

    // 服务端私钥库口令
    public static final String SERVER_PRIVATE_KEY_STORE_PASSWORD = "cncbpwd";

    // 服务端私钥别名
    public static final String SERVER_PRIVATE_KEY_STORE_ALIAS = "ecserver";

    // 客户端私钥文件名
    public static final String CLIENT_PRIVATE_KEY_FILE_NAME = "ecclient.key";

    // 客户端私钥密码文件名
    public static final String CLIENT_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecclient.pwd";

    // 客户端证书请求文件名
    public static final String CLIENT_CERTIFICATE_REQUEST_FILE_NAME = "ecclient.csq";

    // 客户端证书文件名
    public static final String CLIENT_CERTIFICATE_FILE_NAME = "ecclient.cer";

    // 客户端证书PFX文件文件名
    public static final String CLIENT_CERTIFICATE_PFX_FILE_NAME = "ecclient.pfx";

    // 客户端私钥库口令
    public static final String CLIENT_PRIVATE_KEY_STORE_PASSWORD = "cncbpwd";

    // 客户端私钥别名
    public static final String CLIENT_PRIVATE_KEY_STORE_ALIAS = "ecclient";

    // 证书PFX文件编码模式： Base64编码
    public static final String CLIENT_CERTIFICATE_PFX_ENCODE_BASE64 = "BASE64";

    // 证书PFX文件编码模式：DER编码
    public static final String CLIENT_CERTIFICATE_PFX_ENCODE_DER = "DER";

    /**
     * Both signer fields stay null until a setter or setCertificateDirectory fills them. sign
     * needs both of them, and a missing one surfaces as ECCryptoProcessorException.
     */
    private PrivateKey signerPrivatekey = null;

    private X509Certificate signerCertificate = null;

    private TrustManager manager = null;

    private String keyPassword = null;

    /**
     * Default Constructor
     */
    public ECCryptoProcessor() {
        // The trust manager is fetched once here. addTrustedCertificate, setCertificateDirectory
        // and verify all use this same object.
        manager = TrustManager.getInstance();
    }

    /**
     * Set the pirvate key for sign with password.
     * 
     * @param base64EncodedPrivatekey
     *            base64 encoded private key
     * @param keyPassword
     *            the key password
     * @throws ECCryptoProcessorException
     *             If setting the Signer private key meets any errors.
     */
    public void setSignerPrivatekey(byte[] base64EncodedPrivatekey, String keyPassword)
        throws ECCryptoProcessorException {
        try {
            // A null keyPassword causes a NullPointerException, which the catch wraps like any
            // decode failure. On any failure the earlier signer key is kept, because the
            // assignment only runs on success.
            byte[] privatekeyByts = Base64.decode(base64EncodedPrivatekey);
            this.signerPrivatekey = CryptUtil.decryptPrivateKey(
                privatekeyByts, keyPassword.toCharArray());
        } catch (Exception e) {
            throw new ECCryptoProcessorException("设置签名私钥失败", e);
        }
    }

    /**
     * Set the pirvate key for sign without password.
     * 
     * @param base64EncodedPrivatekey
     *            base64 encoded private key
     * @param keyAlgorithm
     *            the key algorithm
     * @throws ECCryptoProcessorException
     *             If setting the Signer private key meets any errors.
     */
    public void setSignerPlainPrivatekey(byte[] base64EncodedPrivatekey, String keyAlgorithm)
        throws ECCryptoProcessorException {
        try {
            byte[] privatekeyByts = Base64.decode(base64EncodedPrivatekey);
            // This path takes no password. keyAlgorithm is passed through unchanged, and a failure
            // keeps the earlier key.
            this.signerPrivatekey = CryptUtil.generatePrivateKey(
                privatekeyByts, keyAlgorithm);
        } catch (Exception e) {
            throw new ECCryptoProcessorException("设置签名私钥失败", e);
        }
    }

    /**
     * Set the signer private key password.
     * 
     * @param keyPassword
     *            The password
     * @throws ECCryptoProcessorException
     *             If the password is null
     */
    public void setPrivatekeyPassword(String keyPassword) throws ECCryptoProcessorException {
        // Only null is rejected here, so an empty password is stored. Call this before
        // setCertificateDirectory, or the password file there is ignored.
        if (keyPassword == null) {
            throw new ECCryptoProcessorException("设置私钥解密密码失败");
        }
        this.keyPassword = keyPassword;
    }

    /**
     * Set the Signer Certificate.
     * 
     * @param base64EncodedCertificate
     *            base64 encoded certificate
     * @throws ECCryptoProcessorException
     *             If setting the Signer Certificate occures error.
     */
    public void setSignerCertificate(byte[] base64EncodedCertificate)
        throws ECCryptoProcessorException {
        try {
            // The field is only replaced when decoding and parsing both succeed.
            this.signerCertificate = CryptUtil.generateX509Certificate(
                Base64.decode(base64EncodedCertificate));
        } catch (Exception e) {
            throw new ECCryptoProcessorException("设置签名证书失败", e);
        }
    }

    /**
     * Add a trusted certificate.
     * 
     * @param base64EncodedCertificate
     *            base64 encoded certificate
     * @throws ECCryptoProcessorException
     *             If adding trusted certificate occurs erros
     */
    public void addTrustedCertificate(byte[] base64EncodedCertificate)
        throws ECCryptoProcessorException {
        try {
            this.manager.addTrustedCertificate(base64EncodedCertificate);
        } catch (TrustManagerException tme) {
            throw new ECCryptoProcessorException("添加信任证书失败", tme);
        }
    }

    /**
     * Load certificates and initialize.
     * 
     * @param certificateDirectory
     *            certificate directory
     * @throws ECCryptoProcessorException
     *             If certificateDirectory is null or empty, or its private key or certificate
     *             cannot be read
     */
    public void setCertificateDirectory(String certificateDirectory)
        throws ECCryptoProcessorException {
        // Only null and the empty string are rejected. A wrong or missing directory passes this
        // check; the key and certificate are then simply not read.
        if (certificateDirectory == null || "".equals(certificateDirectory)) {
            throw new ECCryptoProcessorException("无效的证书目录参数");
        }

        // Each load has its own try block. A key or certificate that is there but cannot be read
        // is reported as ECCryptoProcessorException; a trust directory failure is only printed.
        try {
            // The key file is read only when the password file exists. Without the password file,
            // any existing signer key is left as it was.
            if (new File(certificateDirectory + File.separator + SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME)
                .exists()) {
                // A password set earlier through setPrivatekeyPassword takes precedence over the
                // file contents.
                if (this.keyPassword == null) {
                    this.keyPassword = new String(FileUtil.read4file(
                        certificateDirectory + File.separator + SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME));
                }

                // If the key file is missing, this read fails and the catch below reports the
                // error.
                byte[] base64EncodedPrivatekey = FileUtil.read4file(
                    certificateDirectory + File.separator + SERVER_PRIVATE_KEY_FILE_NAME);
                byte[] privatekeyByts = Base64.decode(base64EncodedPrivatekey);
                this.signerPrivatekey = CryptUtil.decryptPrivateKey(
                    privatekeyByts, keyPassword.toCharArray());
            }
        } catch (Exception e) {
            throw new ECCryptoProcessorException("读取签名私钥失败", e);
        }

        try {
            if (new File(certificateDirectory + File.separator + SERVER_CERTIFICATE_FILE_NAME)
                .exists()) {
                byte[] base64EncodedCertificate = FileUtil.read4file(
                    certificateDirectory + File.separator + SERVER_CERTIFICATE_FILE_NAME);
                this.signerCertificate = CryptUtil.generateX509Certificate(
                    Base64.decode(base64EncodedCertificate));
            }
        } catch (Exception e) {
            throw new ECCryptoProcessorException("读取签名证书失败", e);
        }

        try {
            manager.addTrustedDirectory(certificateDirectory);
        } catch (Exception e) {
            System.err.println("读取信任证书链失败");
            e.printStackTrace();
        }

    }

    /**
     * Sign the message based the signer private key.
     * 
     * @param orderMessage
     *            the source order message
     * @return the base64 encoded signed message
     * @throws ECCryptoProcessorException
     *             If signing the order message occurrs erros.
     */
    public byte[] sign(byte[] orderMessage) throws ECCryptoProcessorException {
        byte[] base64EncodedOrderSignature = null;
        try {
            // The signer certificate is rebuilt from its encoding before use. The same certificate
            // is both the signer and the only chain entry.
            X509Certificate signer = CryptUtil.generateX509Certificate(
                this.signerCertificate.getEncoded());

            byte[] orderSignature = PKCS7Signature.sign(
                orderMessage, signerPrivatekey, signer, new X509Certificate[] {signer},
                true);
            // The caller receives Base64 text, the same form that verify and getOrderMessage take
            // as input.
            base64EncodedOrderSignature = Base64.encode(orderSignature);
        } catch (Exception se) {
            throw new ECCryptoProcessorException("订单签名失败", se);
        }
        return base64EncodedOrderSignature;
    }

    /**
     * Verify the base64 encoded signed order.
     * 
     * @param base64EncodedOrderSignature
     *            base64 encoded signed order
     * @return the order message
     * @throws ECCryptoProcessorException
     *             If verifying the order signature occurrs erros.
     */
    public byte[] verify(byte[] base64EncodedOrderSignature)
        throws ECCryptoProcessorException {
        byte[] orderMessage = null;

        try {
            // The signature itself is checked first and reported as an invalid signature. The
            // signer certificate is checked only after this passes, with its own error message.
            PKCS7Signature.verifyAttachedSignature(
                Base64.decode(base64EncodedOrderSignature), null);
        } catch (PKCS7SignatureException pe) {
            throw new ECCryptoProcessorException("无效的订单签名", pe);
        }

        try {
            byte[] signerCrtBts = PKCS7Signature.getSignerCrt(
                base64EncodedOrderSignature);
            // The trust manager receives the signer certificate as Base64 text, the same form
            // addTrustedCertificate takes.
            manager.verify(Base64.encode(signerCrtBts));

            orderMessage = PKCS7Signature.getSourceMessage(
                Base64.decode(base64EncodedOrderSignature));
        } catch (Exception e) {
            throw new ECCryptoProcessorException("无效的订单签名证书", e);
        }
        return orderMessage;
    }

    /**
     * Get the order message from the base64 encoded signed order.
     * 
     * @param base64EncodedOrderSignature
     *            base64 encoded signed order
     * @return the source order message
     * @throws ECCryptoProcessorException
     *             If getting source order message occurrs erros.
     */
    public byte[] getOrderMessage(byte[] base64EncodedOrderSignature)
        throws ECCryptoProcessorException {
        byte[] orderMessage = null;
        // This only extracts the content and does no signature or trust check. Use verify when the
        // sender must be checked.
        try {
            orderMessage = PKCS7Signature.getSourceMessage(
                Base64.decode(base64EncodedOrderSignature));
        } catch (PKCS7SignatureException pe) {
            throw new ECCryptoProcessorException("从订单签名中获取订单原文失败", pe);
        }
        return orderMessage;
    }

    /**
     * Get the signer certificate from the base64 encoded signed order.
     * 
     * @param base64EncodedOrderSignature
     *            base64 encoded signed order
     * @return the signer of the order
     * @throws ECCryptoProcessorException
     *             If getting signer's certificate occurrs erros.
     */
    public X509Certificate getSignerCertificate(byte[] base64EncodedOrderSignature)
        throws ECCryptoProcessorException {
        X509Certificate singerCertificate = null;
        try {
            byte[] crtBts = PKCS7Signature.getSignerCrt(base64EncodedOrderSignature);
            singerCertificate = CryptUtil.generateX509Certificate(crtBts);
        } catch (Exception pe) {
            throw new ECCryptoProcessorException("从订单签名中获取签名证书失败", pe);
        }
        return singerCertificate;
    }

}
