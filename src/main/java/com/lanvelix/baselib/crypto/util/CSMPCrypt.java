/*
 * Wraps a javax.crypto Cipher whose key is looked up from a static cache by the instance's label.
 * The constructor reads the label from the SYSLABEL property of a config file. setLabel may
 * replace that label, and setKey stores a hex key under it. init must come after a key is cached
 * for the current label, because otherwise getKey calls generateKey, which always throws. After
 * init, update, doFinal or cryptFile run data through the cipher.
 */
package com.lanvelix.baselib.crypto.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.Security;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CSMPCrypt {
    private String appId;  //应用ID 
    private String nodeID;
    private String algFlg; //加密算法

    private String label;
    /**
     * Static and shared by every instance, keyed by label, so instances with the same label use
     * the same hex key.
     */
    private final static Map<String, String> keyCache = new ConcurrentHashMap<String, String>();
    private Cipher cipher;
    public final static int ENCRYPT_MODE = 1;
    public final static int DECRYPT_MODE = 2;
    
	static {
		// Registers BouncyCastle once per class load so init can request the "BC" provider for SM4
		// modes.
		Security.addProvider(new BouncyCastleProvider());
	}
	
    //从配置文件读取SYSLABEL作为标签
    public CSMPCrypt(String configFilePath,String authFilePath,String logFilePath) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(configFilePath);
			props.load(in);
			
			// A missing file or property is only printed, and label then stays null.
			label = props.getProperty("SYSLABEL").trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != in){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	
    }
   
   /**
* 初始化加解密
* @param opmode     加密或解密模式
* @param appId      应用ID
* @param nodeID
* @param mode       算法/模式/填充，以SM4开头时使用BC
* @param iv         向量，可为空
*/
    public void init(int opmode, String appId, String nodeID, String mode, String iv) throws Exception {
    	this.appId = appId;
    	this.nodeID = nodeID;
    	
    	if(null == mode) throw new IOException("parameter mode cannot be null");
    	
    	Key key = null;
    	// A mode shorter than three chars makes substring throw. "SM4/ECB/PKCS5Padding" picks the
    	// BC provider and algFlg "2"; any other mode uses the default provider and a DES key spec.
    	if(mode.substring(0, 3).equals("SM4")) {
    		algFlg = "2";
    		key = new SecretKeySpec(getKey(), "SM4");
			cipher = Cipher.getInstance(mode, "BC");
		} else {
    		algFlg = "1";
    		key = new SecretKeySpec(getKey(), "DES");
			cipher = Cipher.getInstance(mode);
		}
    	
    	if (iv != null && !"".equals(iv)) {
			// The IV bytes come from String.getBytes with the platform default charset.
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(opmode, key, ivParameterSpec);
		} else {
			cipher.init(opmode, key);
		}
    }

    public void setLabel(String label) throws IOException {
    	// Only the trimmed length must be 4, but the label is stored untrimmed, so surrounding
    	// spaces become part of the cache key.
    	if(null != label && label.trim().length() == 4) {
    		this.label = label;
    	} else {
    		throw new IOException("parameter label is illegal");
    	}
	}	
    
   public byte[] update(byte[] message) throws Exception {
	   return cipher.update(message);
   }

   public byte[] doFinal(byte[] message) throws Exception {
       return cipher.doFinal(message);
   }
   
   public byte[] doFinal() throws Exception {
       return cipher.doFinal();
   }

   private byte[] getKey() throws Exception {
	   String key = null;
	   
	   String hashMapKey = label;
	   			
	   if (keyCache.size() > 0) {
		   key = keyCache.get(hashMapKey);
	   }
       
       if (key == null || key.equals("")) {
       	synchronized (CSMPCrypt.class) {
			if (key == null || key.equals("")) {
				key = generateKey();
				keyCache.put(hashMapKey, key);
			}
		}
       }
       // The cached value is hex text, so each pair of chars becomes one key byte.
       return BytesUtil.hex2binary(key);
   }
    
   private String generateKey() throws Exception {
	   throw new Exception("can't gen key");
   }  

   public void setKey(String key) {
	   String hashMapKey = label;
		
	   keyCache.put(hashMapKey, key); 
   }
	
   public void cryptFile(String sourceFile, String targetFile) throws IOException { 
		FileInputStream in = new FileInputStream(sourceFile);  
		FileOutputStream out = new FileOutputStream(targetFile);  
		// Uses the cipher as init left it, so init must run first; CipherInputStream finishes the
		// cipher when the source reaches its end.
		CipherInputStream cis = new CipherInputStream(in, cipher);  
		byte[] buffer = new byte[1024];  
		int i;  
		while ((i = cis.read(buffer)) != -1) {  
			 out.write(buffer, 0, i);  
		 }  
		 out.close();  
		 cis.close();  
		 in.close();  
   }
}
