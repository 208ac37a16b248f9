/*
 * Holds an in-memory trust store of X.509 certificates keyed by subject DN, plus an optional
 * revocation list, and checks chains against them. Every add path (raw chain, `.crt` directory,
 * Base64 bytes or string) ends in addTrustedChain, which validates the chain before storing each
 * of its certificates. The verify methods walk a chain pairwise through checkValidity, then find
 * the trust anchor in the store by the last certificate's issuer DN. All callers share one lazily
 * created instance, so added certificates and the loaded CRL persist across uses.
 */
package com.lanvelix.baselib.crypto.manager;

import cfca.sadk.x509.certificate.X509CRL;
import cfca.sadk.x509.certificate.X509Cert;

import com.lanvelix.baselib.crypto.exception.TrustCertificateManagerException;
import com.lanvelix.baselib.crypto.exception.TrustManagerException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.util.encoders.Base64;

/**
 *信任管理器 
 *
 */
public class TrustManager {
	
	
	/**hashMap对象，用于保存可信根证书或CA*/
	private HashMap<String, X509Certificate> hmTrustStore = null;
	/** 证书吊销列表*/
	private X509CRL crl = null;
	/** X509CRL列表文件路径*/
	private String crlPath = null;
	/** 私有的实例*/
	private static TrustManager trustMan = null;


	
	/** 私有构造函数*/
	private TrustManager(){
		//初始化trustStore对象
		if(null == hmTrustStore){
			hmTrustStore = new HashMap<String, X509Certificate>();
		}
	}
	/**
	 * 同步获取本类的唯一实例
	 * @return 本类实例
	 */
	public static synchronized TrustManager getInstance(){
		// The method is synchronized, so concurrent first calls still create only one instance;
		// later calls return that same shared store.
		if(null == trustMan){
			trustMan = new TrustManager();
		}
		return trustMan;		
	}

	/**
	 * 添加信任证书链
	 * @param trustedChain 可信的证书链
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void addTrustedChain(X509Certificate[] trustedChain) throws TrustManagerException,
			CertificateExpiredException, CertificateNotYetValidException {
		if (trustedChain == null)
			return;
		// The chain is ordered leaf first, each entry issued by the next. For a chain [A, B, C], A
		// is checked against B's key and B against C's key; a one-element chain skips this loop
		// entirely.
		for (int i = 0; i < trustedChain.length - 1; i++) {
			checkValidity(trustedChain[i], trustedChain[i + 1]);
		}
		// 校验根证书有效期（含尚未生效校验和证书过期校验）
		String subjectDN = trustedChain[trustedChain.length - 1].getSubjectX500Principal().getName();
		// The last certificate gets only a validity-period check here, with no signature or CRL
		// check, because it has no issuer within the chain.
		Date datenow = new Date();
		Date notbefore = trustedChain[trustedChain.length - 1].getNotBefore();
		Date notafter = trustedChain[trustedChain.length - 1].getNotAfter();

		if (datenow.before(notbefore)) {
			throw new CertificateNotYetValidException("证书【" + subjectDN + "】尚未生效!");
		}
		if (datenow.after(notafter)) {
			throw new CertificateExpiredException("证书【" + subjectDN + "】已经过期!");
		}
		// Storing happens only after every check passed, so a failing chain adds nothing. The key
		// is the subject DN, so a certificate with the same DN replaces the earlier entry.
		for (int i = 0; i < trustedChain.length; i++) {
			hmTrustStore.put((trustedChain[i].getSubjectX500Principal().getName()), trustedChain[i]);
		}
	}
	

	/**
	 * 将列表中的证书保存在信任证书列表中
	 * @param trustPath 待添加的证书路径
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void addTrustPath(X509Certificate[] trustPath) throws TrustManagerException,
			CertificateExpiredException, CertificateNotYetValidException {
		addTrustedChain(trustPath);
	}
	/**
	 * 添加信任证书目录
	 * @param trustedDirectory 信任证书目录
	 * @throws TrustManagerException 
	 */
	public void addTrustedDirectory(String trustedDirectory) throws TrustManagerException {
        if (trustedDirectory == null) {
            throw new TrustManagerException("设置信任证书链目录失败，无效的参数。");
        }
        ByteArrayOutputStream baos = null;
        BufferedReader br = null;
        try {
            File file = new File(trustedDirectory);
            // Only files ending in `.crt` are picked up, and each is treated as one
            // single-certificate chain.
            File[] files = file.listFiles(new CertFilenameFilter());
            for (int i = 0; i < files.length; i++) {
                br = new BufferedReader(new FileReader(files[i]));
                baos = new ByteArrayOutputStream();
                String line = br.readLine();
                // PEM handling: the header line is skipped, then the Base64 body lines are
                // concatenated until the `-----END` line or end of file.
                if (true == line.startsWith("-----BEGIN")) {
                    line = br.readLine();
                }
                do {
                    baos.write(line.getBytes());
                    line = br.readLine();
                } while ((line != null) && (false == line.startsWith("-----END")));
                br.close();
                // Wraps the decoded certificate in the package's own X509Certificate type so it
                // can go through the same addTrustedChain path as other input.
                X509Certificate[] certList = { new com.lanvelix.baselib.crypto.protocol.X509Certificate(new X509Cert(Base64.decode(baos.toByteArray()))) };
                addTrustedChain(certList);
            }
        } catch (Exception e) {
            // Any failure, including an expired certificate, stops the loop. Files processed
            // before it stay in the store.
            throw new TrustManagerException("设置信任证书链目录失败", e);
        }
        finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ignore) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

	/**
	 * 增加信任证书链
	 * @param trustDirectory 信任证书目录
	 * @return 成功就返回ture，否则返回false
	 */
	public boolean addTrustAuthority(String trustDirectory){
		// Wraps addTrustedDirectory, turning its exception into a false result; the cause is
		// discarded.
		boolean result = false;
		try{
			addTrustedDirectory(trustDirectory);
			result = true;
		}catch(TrustManagerException tme){
		}
		return result;
	}
	/**
	 * 添加信任证书
	 * @param base64EncodedCertificate 证书二进制数据(base64码)
	 * @throws TrustManagerException
	 */
	public void addTrustedCertificate(byte[] base64EncodedCertificate) throws TrustManagerException{
        if (base64EncodedCertificate == null) {
            throw new TrustManagerException("添加信任证书失败，无效的参数。");
        }
        try {
            X509Certificate[] chain = { new com.lanvelix.baselib.crypto.protocol.X509Certificate(new X509Cert(Base64.decode(base64EncodedCertificate))) };
            addTrustedChain(chain);
        } catch (Exception ex) {
            throw new TrustManagerException("添加信任证书失败", ex);
        }
    }
	/**
	 * 添加信任证书
	 * @param trustContent 证书内容(base64码)
	 * @return 成功就返回ture，否则返回false
	 */
	public boolean addTrust(String trustContent){
		boolean result = false;
		try{
			// The string's bytes must be Base64 text, not DER; they are decoded inside
			// addTrustedCertificate.
			addTrustedCertificate(trustContent.getBytes());
			result = true;
		}catch(TrustManagerException tme){
		}
		return result;
	}
	
	/**
	 * 告知证书验证模块证书吊销列表位置
	 * @param crlPath 证书吊销列表文件路径
	 * @throws TrustManagerException 证书吊销列表无法加载
	 */
	public void setCrlPath(String crlPath) throws TrustManagerException {
		// The path is kept so checkValidity can reload the CRL later when it goes stale.
		this.crlPath = crlPath;
		//加载CRL（证书吊销列表）
		loadCrl();
		// loadCrl keeps any previously loaded CRL on failure, so this throws only when no CRL has
		// been loaded at all.
		if (crl == null) {
			throw new TrustManagerException("加载证书吊销列表失败：" + crlPath);
		}
	}
	 
	/**
	 * 校验证书链的有效性
	 * @param chain 证书链
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void verify(X509Certificate[] chain) throws TrustManagerException,
			CertificateExpiredException, CertificateNotYetValidException {
		if (chain == null || chain.length == 0) {
			throw new TrustManagerException("证书链参数不能为空!");
		}
		for (int i = 0; i < chain.length - 1; i++) {
			checkValidity(chain[i], chain[i + 1]);
		}
		// The anchor is found by the issuer DN of the last chain entry, not by that entry's own
		// subject. A self-signed certificate in the store is therefore found by its own name.
		String issuerPrincipal = chain[chain.length - 1].getIssuerX500Principal().getName();
		X509Certificate cert = hmTrustStore.get(issuerPrincipal);
		if (cert == null) {
			throw new TrustManagerException("证书【" + issuerPrincipal + "】不可信任!");
		}
		// The last chain entry is checked against the stored anchor's key. This also applies the
		// validity period and CRL check to it.
		checkValidity(chain[chain.length - 1], cert);
	}
	

	/**
	 * 校验证书链的有效性
	 * @param base64EncodedCertificate 待验证的证书
	 * @throws TrustCertificateManagerException
	 */
	public	void verify(byte[] base64EncodedCertificate) throws TrustCertificateManagerException{
	      try {
	          // Every failure, whether a Base64 decode error, a parse error or an untrusted or
	          // expired certificate, surfaces as the same wrapped exception.
	          X509Certificate[] chain = { new com.lanvelix.baselib.crypto.protocol.X509Certificate(new X509Cert(Base64.decode(base64EncodedCertificate))) };
	          verify(chain);
	      } catch (Exception e) {
	          throw new TrustCertificateManagerException("verify fail", e);
	      }
	}
	
	/**
	 * 校验证书的有效性
	 * @param certificate 待验证的证书
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public	void verify(X509Certificate certificate) throws TrustManagerException,
			CertificateExpiredException, CertificateNotYetValidException {
		X509Certificate[] chain = { certificate };
		verify(chain);
	}
	/**
	 * 校验用户证书的有效性（包括证书签名，可信性等）
	 * @param userCert 待验证的证书
	 * @param issuerCert 签发者的证书
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	private void checkValidity(X509Certificate userCert, X509Certificate issuerCert) throws TrustManagerException,
			CertificateExpiredException, CertificateNotYetValidException {
		// Performs three checks in order: validity period against the current time, signature
		// against the issuer's public key, then revocation if a CRL has been loaded. Without a
		// CRL, revocation is not checked.
		String userSubjectDN = userCert.getSubjectX500Principal().getName();
		/*查看证书有效期*/
		Date current = new Date();
		Date start = userCert.getNotBefore();
		Date end = userCert.getNotAfter();

		if (current.before(start)) {
			throw new CertificateNotYetValidException("证书【" + userSubjectDN + "】尚未生效!");
		}
		if (current.after(end)) {
			throw new CertificateExpiredException("证书【" + userSubjectDN + "】已经过期!");
		}
		//校验用户证书签名
		try {
			userCert.verify(issuerCert.getPublicKey());
		} catch (Exception e) {
			throw new TrustManagerException("证书【" + userSubjectDN + "】不可信任!使用"
					+ issuerCert.getSubjectX500Principal().getName() + "校验用户证书签名失败", e);
		}
		//校验证书吊销列表有效性和用户证书是否被吊销
		if (crl != null) {
			//CRL过期，重新加载
			if (crl.getNextUpdate().before(current)) {
				// When the CRL's next-update time has passed, it is re-read from crlPath before
				// the lookup. If the reload fails, the old CRL is still used.
				loadCrl();
			}
			//判断证书是否被吊销
			if (crl.isRevoke(userCert.getSerialNumber())) {
				// The lookup uses only the serial number, so it relies on the loaded CRL coming
				// from the same issuer.
				throw new TrustManagerException("证书【" + userSubjectDN + "】已被吊销!");
			}
		}
	}

	/**
	 * 加载CRL，失败时保留原有CRL
	 */
	private void loadCrl() {
		FileInputStream fis = null;
	    try {
	        // Any error, such as a missing file or an unparseable CRL, is swallowed, and the crl
	        // field keeps its previous value.
	        fis = new FileInputStream(crlPath);
	        if (fis != null) {
	            this.crl = new X509CRL(fis);
	        }
	    } catch (Exception e) {
	    } finally {
	        try {
	            if (fis != null) {
	                fis.close();
	            }
	        } catch (IOException ignore) {
	        }
	    }
	}
	/**
     * 自定义用于获取文件列表的FilenameFilter实现类。
     * 
     */
    private class CertFilenameFilter implements FilenameFilter {
        
        public boolean accept(File dir, String name) {
            // Matching is case-sensitive, so a name ending in `.CRT` is not loaded.
            return name.endsWith(".crt");
        }
    }
	
	

}
