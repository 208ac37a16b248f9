/*
 * Exercises DataCryptUtil's padding, recovery, single-value and batch methods by printing their
 * results. No test asserts anything, and caught exceptions are printed rather than failing the
 * test. Each test first builds an instance from a config file and a log4j file so logging is
 * configured, then calls the static methods through it. Cipher results depend on the key held in
 * CacheUtil.
 */
package com.lanvelix.baselib.crypto.util;

import com.lanvelix.baselib.crypto.exception.DataCryptException;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class DataCryptUtilTest {

	@Test
	public void testdealData(){
		String s=null;
		String s1=null;
		String s2=null;
		try {
			String fileName = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\csmpapi.ini";
	    	String logName="E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\log4j.properties";
	    	DataCryptUtil dc=new  DataCryptUtil(fileName,logName);
	    	// The first value has three double-byte characters and seven digits, 13 GBK bytes, so
	    	// it gains "13" and one '0'. The second gains "18", has X turned into A, and is padded
	    	// to 32. The third gains "15".
	    	s=dc.dealData("济字第1553706","others");
	    	s1=dc.dealData("11010519800101001X",null);
	    	s2=dc.dealData("USb721184212011","others");
	    	System.out.println("s:"+s);
	    	System.out.println("s1:"+s1);
	    	System.out.println("s2:"+s2);
		} catch (DataCryptException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	 }
	
	@Test
	public void testrecoverData(){
		String s=null;
		String s1=null;
		String s2=null;
		try {
			String fileName = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\csmpapi.ini";
	    	String logName="E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\log4j.properties";
	    	DataCryptUtil dc=new  DataCryptUtil(fileName,logName);
	    	// These inputs are the padded forms from testdealData, so the printed results should
	    	// be the original values, with X restored in the second.
	    	s=dc.recoverData("13济字第15537060","others");
	    	s1=dc.recoverData("1811010519800101001A000000000000",null);
	    	s2=dc.recoverData("15USb721184212011000000000000000","others");
	    	System.out.println("s:"+s);
	    	System.out.println("s1:"+s1);
	    	System.out.println("s2:"+s2);
		} catch (DataCryptException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Test
    public void testEncDecData() {

		try {
			String fileName = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\csmpapi.ini";
	    	String logName="E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\log4j.properties";
	    	DataCryptUtil dc=new  DataCryptUtil(fileName,logName);
			// dealData trims the surrounding spaces, so they do not change the ciphertext. A null
			// type takes the hex path, so that value must be hex once X is mapped to A.
			String aa=dc.encryptData(" 11010519800101001X ",null);
			String bb=dc.encryptData(" USb721184212011","others");
			String cc=dc.encryptData("济字第1553706 ","others");
			String hh=dc.encryptData("15115115111 ",null);
			System.out.println(aa);
			System.out.println(bb);
			System.out.println(cc);
			System.out.println(hh);
			// Fixed ciphertexts like these decrypt correctly only under the key they were made
			// with.
			String dd=dc.decryptData("25EA363BBAC328B708CF4BF00D44AC64",null);
			String ee=dc.decryptData("B5030F27214CFB7B822A196DD994DE778B83B6CEFF909B5B4257486E93A454BE","others");
			String ff=dc.decryptData("3AE6EDEE01522AC804F41D9C8B6D5476","others");
			String ii=dc.decryptData("1C25FA298723444C",null);
			System.out.println(dd);
			System.out.println(ee);
			System.out.println(ff);
			System.out.println(ii);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	
	@Test
	public void testBatchDealData() throws DataCryptException{
      String filePath = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\data.txt";
      String filePath1 = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\data1.txt";
      String newfilePath1 = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\data2.txt";
      String newfilePath2 = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\data3.txt";
      int a[] = {4,5};
    	String fileName = "E:\\20171017space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\csmpapi.ini";
    	String logName="E:\\20171017space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\log4j.properties";
    	DataCryptUtil dc=new  DataCryptUtil(fileName,logName);
    	 // Decrypts comma-separated fields 4 and 5 (zero-based) of one file into another. The null
    	 // type uses the hex path.
    	 dc.batchDealData(newfilePath1, newfilePath2, a,",","0",null);  
	}
	
	@Test
	public void testBatchDealData1() throws DataCryptException{	
    	String fileName = "E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\csmpapi.ini";
    	String logName="E:\\20180116space\\csmp-api-4j\\softcrypto\\src\\main\\resources\\log4j.properties";
    	DataCryptUtil dc=new DataCryptUtil(fileName,logName);
    	// Takes every setting, file paths included, from the config file that readIniFile loads.
    	dc.batchDealData();
	}
	
	
	
}
