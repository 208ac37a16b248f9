/*
 * Encrypts and decrypts delimited text fields with DES under a hex key held by CacheUtil, either
 * one value at a time or line by line through GBK files. Full-field encryption first prefixes the
 * value with its two-digit byte length and pads it with '0' to a multiple of 16 (dealData), then
 * encrypts. Decryption reverses this and strips the prefix (recoverData). The part-field methods
 * encrypt only a value's tail and keep its head as plaintext. Configuration lives in static
 * fields, so the file-driven batchDealData relies on readIniFile having filled them, and every
 * instance shares them.
 */
package com.lanvelix.baselib.crypto.util;

import com.lanvelix.baselib.crypto.algorithm.DES;
import com.lanvelix.baselib.crypto.algorithm.DES_PKCS5pad;
import com.lanvelix.baselib.crypto.exception.DataCryptException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

@Deprecated  
public class DataCryptUtil {

    /**
     * Per-instance logger; its output settings come from the log4j properties file that the
     * constructor loads.
     */
    public Logger logger = Logger.getLogger(DataCryptUtil.class);
    /**
     * These settings are filled by readIniFile from the properties file. They are static, so the
     * last readIniFile call applies to every instance.
     */
    private static String appId;
    private static String nodeID;
    private static String syslabel;
    private static String dataPath;
    private static String resultPath;
    private static String algflag;
    private static String flag;
    private static String dataTypes;
    private static String strSort;
    /**
     * Set by the constructor. They are static, so creating a new instance replaces the config and
     * log paths for all existing ones.
     */
    static String fileName;
    static String logName;
    static String authName;

    /**
     * Stores both paths and configures log4j straight away, so logging is set up before any
     * processing method runs.
     */
    public DataCryptUtil(String filePath, String logPath) {
        fileName = filePath;
        logName = logPath;
        PropertyConfigurator.configure(logName);
    }

    /**
     * 读取配置文件，按指定字段对数据文件进行加解密处理，处理后的数据写入结果文件
     */
    public void batchDealData() {
        String readline = null;
        String newData = null;
        String newDatas = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        int count = 0;
        System.out.println();
        try {
            //读取配置文件
            DataCryptUtil.readIniFile(DataCryptUtil.fileName);
            logger.info("read file begin......");
            long start = System.currentTimeMillis();
            //读取数据文件
            br = new BufferedReader(new InputStreamReader(new FileInputStream(dataPath), "GBK"));
            // The result file is created or truncated here, before the SORT check below, so it
            // exists even when that check fails.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(resultPath), "GBK"));
            //判断字段索引值是否为空
            if (strSort == null || strSort.isEmpty()) {
                logger.error("字段索引值不能为空");
                throw new DataCryptException("parameter sort is not null");
            }
            //将字段索引值转为int型数组
            String[] strSorts = strSort.split(",");
            int[] sort = new int[strSorts.length];
            for (int s = 0; s < strSorts.length; s++) {
                // A non-numeric entry such as " 5" throws NumberFormatException. No catch block
                // here handles it, so it reaches the caller after finally closes the streams.
                sort[s] = Integer.parseInt(strSorts[s]);
            }
            logger.info("deal data begin......");
            //逐行读取处理数据
            while ((readline = br.readLine()) != null) {
                // count rises for every physical line, blank ones included, so the line number in
                // failure logs matches the file. Blank lines are not written to the output.
                count += 1;
                if (readline.isEmpty()) {
                    continue;
                }
                //将一行数据按间隔符分割
                String[] datas = readline.trim().split(Pattern.quote(flag));
                //按字段索引值对数据进行加解密处理
                for (int i = 0; i < sort.length; i++) {
                    String data = null;
                    try {
                        // An index past the line's field count throws
                        // ArrayIndexOutOfBoundsException. That lands in the generic catch below
                        // and leaves the field as it was.
                        data = datas[sort[i]];
                        // algflag is checked per field, so a wrong value is only detected at the
                        // first field of the first non-empty line, and the thrown
                        // DataCryptException then ends the whole run.
                        if ("1".equalsIgnoreCase(algflag)) {
                            newData = encryptData(data, dataTypes);
                        } else if ("0".equalsIgnoreCase(algflag)) {
                            newData = decryptData(data, dataTypes);
                        } else {
                            logger.error("请输入正确的加解密标识,0-解密,1-加密");
                            throw new DataCryptException("parameter algflag is not true");
                        }
                    } catch (DataCryptException e) {
                        // Rethrown so that a bad algflag stops the batch instead of being logged
                        // once per field; the outer catch logs it.
                        throw e;
                    } catch (Exception e) {
                        // Any other failure (bad hex, missing index, cipher error) keeps the
                        // original field value, rebuilds the line and moves on to the next index.
                        if (data != null) datas[sort[i]] = data;
                        newDatas = StringUtils.join(datas, flag);
                        logger.error("第" + count + "行数据处理失败", e);
                        continue;
                    }
                    // Only a successful call reaches this point. The field is replaced in the
                    // array, so later indices and the join both see the new value.
                    datas[sort[i]] = newData;
                    newDatas = StringUtils.join(datas, flag);
                }
                bw.write(newDatas);
                bw.newLine();
            }
            long end = System.currentTimeMillis();
            logger.info("deal data end......");
            logger.info("deal all data in " + (end - start) + "ms");
            // The finally block closes both streams again; closing an already closed stream has no
            // effect.
            br.close();
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            logger.error("数据处理失败......", e);
        } catch (IOException e) {
            logger.error("数据处理失败......", e);
        } catch (DataCryptException e) {
            logger.error("数据处理失败......", e);
        } finally {
            try {
                if (br != null) br.close();
                if (bw != null) bw.close();
            } catch (IOException e) {
                logger.error("数据处理失败......", e);
            }
        }
    }

    /**
     * 批量数据处理接口，按指定字段对数据文件进行加解密处理
     *
     * @param filePath    数据文件路径
     * @param newFilePath 数据文件处理后的存放路径
     * @param sort        字段索引值
     * @param flag        间隔符
     * @param algflag     加解密标识，0-解密，1-加密
     * @param dataTypes   数据类型
     */
    public void batchDealData(String filePath, String newFilePath, int sort[], String flag, String algflag, String dataTypes) {
        String readline = null;
        String newData = null;
        String newDatas = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        int count = 0;
        try {
            logger.info("read file begin......");
            long start = System.currentTimeMillis();
            // Uses the same GBK files and per-field rules as the config-driven version, but every
            // setting comes from the arguments instead of the static fields.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "GBK"));
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFilePath), "GBK"));
            logger.info("deal data begin......");
            //逐行读取处理数据
            while ((readline = br.readLine()) != null) {
                count += 1;
                if (readline.isEmpty()) {
                    continue;
                }
                //将一行数据按间隔符分割
                String[] datas = readline.trim().split(Pattern.quote(flag));
                //按字段索引值对数据进行加解密处理
                if (sort == null || sort.length == 0) {
                    // This check sits inside the loop, so it only runs once a non-empty line is
                    // read. An empty input file produces an empty result file with no error.
                    logger.error("字段索引值不能为空，必须为长度至少为1的int数组");
                    throw new DataCryptException("parameter sort is not null");
                }
                for (int i = 0; i < sort.length; i++) {
                    String data = null;
                    try {
                        data = datas[sort[i]];
                        if ("1".equalsIgnoreCase(algflag)) {
                            newData = encryptData(data, dataTypes);
                        } else if ("0".equalsIgnoreCase(algflag)) {
                            newData = decryptData(data, dataTypes);
                        } else {
                            logger.error("请输入正确的加解密标识,0-解密,1-加密");
                            throw new DataCryptException("parameter algflag is not true");
                        }
                    } catch (DataCryptException e) {
                        throw e;
                    } catch (Exception e) {
                        // A field that fails keeps its input value, the line number is logged, and
                        // the remaining indices are still processed.
                        if (data != null) datas[sort[i]] = data;
                        newDatas = StringUtils.join(datas, flag);
                        logger.error("第" + count + "行数据处理失败", e);
                        continue;
                    }
                    datas[sort[i]] = newData;
                    newDatas = StringUtils.join(datas, flag);

                }
                bw.write(newDatas);
                bw.newLine();
            }
            long end = System.currentTimeMillis();
            logger.info("deal data end......");
            logger.info("deal all data in " + (end - start) + "ms");
            br.close();
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            logger.error("数据处理失败......", e);
        } catch (IOException e) {
            logger.error("数据处理失败......", e);
        } catch (DataCryptException e) {
            logger.error("数据处理失败......", e);
        } finally {
            try {
                if (br != null) br.close();
                if (bw != null) bw.close();
            } catch (IOException e) {
                logger.error("数据处理失败......", e);
            }
        }
    }

    /**
     * 数据加密方法接口
     *
     * @param message   待加密数据
     * @param dataTypes 数据类型
     * @return 加密结果
     * @throws Exception
     */
    public static String encryptData(String message, String dataTypes) throws Exception {
        String result = null;
        String key = null;
        byte[] data = null;
        // dealData adds the length prefix and the '0' padding, so the text to encrypt is a
        // multiple of 16 bytes long.
        message = dealData(message, dataTypes);
        key = getKey();
        // For "others" the padded text is encrypted as GBK bytes. Any other type, null included,
        // hex-decodes it instead. Example: "11010519800101001X" becomes 32 hex characters, which
        // decode to 16 bytes.
        if ("others".equalsIgnoreCase(dataTypes)) {
            data = DES.encrypt(message.getBytes("GBK"), BytesUtil.hex2binary(key));
        } else {
            data = DES.encrypt(BytesUtil.hex2binary(message), BytesUtil.hex2binary(key));
        }
        // The output is uppercase hex, two characters per ciphertext byte, which is the form
        // decryptData expects as input.
        result = HexUtil.binary2hex(data).toUpperCase();
        return result;
    }

    /**
     * 数据解密方法接口
     *
     * @param message   待解密数据
     * @param dataTypes 数据类型
     * @return 解密结果
     * @throws Exception
     */
    public static String decryptData(String message, String dataTypes) throws Exception {
        byte[] result = null;
        String key = getKey();
        result = DES.decrypt(BytesUtil.hex2binary(message), BytesUtil.hex2binary(key));
        // The type must match the one used to encrypt: "others" decodes the plaintext bytes as
        // GBK, while other types re-encode them as hex. recoverData then strips the prefix and the
        // padding.
        if ("others".equalsIgnoreCase(dataTypes)) {
            message = recoverData(new String(result, "GBK"), dataTypes);
        } else {
            message = recoverData(HexUtil.binary2hex(result), dataTypes);
        }
        return message;
    }

    /**
     * 数据补齐方法
     *
     * @param number    待处理数据
     * @param dataTypes 数据类型
     * @return 数据处理结果
     * @throws DataCryptException
     * @throws UnsupportedEncodingException
     */
    public static String dealData(String number, String dataTypes) throws DataCryptException, UnsupportedEncodingException {
        // Empty input is returned unchanged, with no prefix and no padding.
        if (("".equals(number))) {
            return number;
        } else {
            String temp = "";
            if ("others".equalsIgnoreCase(dataTypes)) {
                number = number.trim();
            } else {
                // For non-"others" types the value is uppercased and X becomes A, so the string
                // can be hex-decoded; recoverData maps A back to X.
                number = number.toUpperCase().trim().replace("X", "A");
            }
            // The prefix counts GBK bytes, not characters. Example: "USb721184212011" is 15 bytes,
            // becomes "15USb721184212011" (17 bytes), then padding brings it to 32. Lengths of 100
            // or more get no prefix at all.
            int dataLen = number.getBytes("GBK").length;
            if (dataLen < 10) {
                temp = "0" + dataLen;
            } else if (dataLen < 100) {
                temp = "" + dataLen;
            }
            number = temp + number;
            // Each '0' is one byte, so the loop stops at the next multiple of 16 bytes.
            while (number.getBytes("GBK").length % 16 != 0) {
                number = number + "0";
            }
        }
        return number;
    }

    /**
     * 数据还原方法
     *
     * @param data      待处理数据
     * @param dataTypes 数据类型
     * @return 数据处理结果
     * @throws DataCryptException
     * @throws UnsupportedEncodingException
     */
    public static String recoverData(String data, String dataTypes) throws DataCryptException, UnsupportedEncodingException {
        byte[] fieldBytes;
        if (("".equals(data))) {
            return data;
        } else {
            // The first two characters are read as the field's byte length; a non-numeric start
            // throws NumberFormatException to the caller.
            int len = Integer.parseInt(data.trim().substring(0, 2));
            // If the prefix claims more bytes than follow it, the input is returned unchanged.
            // Example: "1811010519800101001A000000000000" gives 18, so bytes 2 to 20 are kept, and
            // then A is turned back into X.
            if (len <= data.trim().getBytes().length - 2) {
                if ("others".equalsIgnoreCase(dataTypes)) {
                    fieldBytes = Arrays.copyOfRange(data.trim().getBytes("GBK"), 2, len + 2);
                    data = new String(fieldBytes, "GBK").trim();
                } else {
                    fieldBytes = Arrays.copyOfRange(data.trim().toUpperCase().getBytes("ISO-8859-1"), 2, len + 2);
                    data = BytesUtil.bytesToString(fieldBytes).trim();
                    data = data.replace("A", "X");
                }
            }
        }
        return data;
    }

    /**
     * Delegates to CacheUtil.getKey, the same call that getKey makes.
     */
    public static String generateKey() throws Exception {
        return CacheUtil.getKey();
    }

    /**
     * Every branch returns CacheUtil's key as it is, null included. Callers pass it to
     * BytesUtil.hex2binary, so it is expected to be a hex string.
     */
    public static String getKey() {
        String key = CacheUtil.getKey();
        if (key != null && key.length() == 0) {
            return key;
        }
        return key;
    }

    /**
     * Stores the key in CacheUtil, where every encrypt and decrypt method here reads it.
     */
    public static void setKey(String key) {
        CacheUtil.setKey(key);
    }

    /**
     * 从配置文件读取相应的数据
     *
     * @param fileName
     */
    public static void readIniFile(String fileName) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            // Each getProperty(...).trim() below throws NullPointerException when its key is
            // missing. Because that is only printed, fields assigned before the missing key take
            // new values and the rest keep their old ones.
            props.load(in);
            DataCryptUtil.appId = props.getProperty("APPID").trim();
            DataCryptUtil.nodeID = props.getProperty("NODEID").trim();
            DataCryptUtil.syslabel = props.getProperty("SYSLABEL").trim();

            DataCryptUtil.dataPath = props.getProperty("DATAPATH").trim();
            DataCryptUtil.resultPath = props.getProperty("RESULTPATH").trim();
            DataCryptUtil.algflag = props.getProperty("ALGFLAG").trim();
            DataCryptUtil.flag = props.getProperty("FLAG").trim();
            DataCryptUtil.dataTypes = props.getProperty("DATATYPES").trim();
            DataCryptUtil.strSort = props.getProperty("SORT").trim();

            // The resulting DataCryptException is also caught below and only printed, so a missing
            // AUTHFILEPATH does not reach the caller.
            if (props.getProperty("AUTHFILEPATH") == null) {
                throw new DataCryptException("parameter AUTHFILEPATH cannot be null");
            }
            DataCryptUtil.authName = props.getProperty("AUTHFILEPATH").trim();
            System.out.println("readAuthName: " + DataCryptUtil.authName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encrypts only the tail of a value, chosen by dataTypes. For "3" that is the last 8 or fewer
     * GBK bytes; for "2" it is everything after the first two characters; for "1" the whole value
     * goes through encryptData. Any other type logs an error and returns null.
     */
    public String encryptPartData(String message, String dataTypes) throws Exception {
        String result = null;
        String key = null;
        byte[] data = null;
        byte[] dealData = null;
        message = message.trim();
        // len counts GBK bytes, so the plaintext head is cut at the same byte offset that
        // dealPartData used for the tail.
        int len = message.getBytes("GBK").length;
        dealData = dealPartData(message, dataTypes);
        key = getKey();
        if ("3".equalsIgnoreCase(dataTypes)) {
            int dealDataLen = dealData.length;
            // A tail of 1 to 7 bytes goes to the PKCS5-padding cipher, and exactly 8 bytes uses
            // plain DES. The head is the message's GBK bytes minus the tail's length.
            dealDataLen = (dealDataLen <= 7 && dealDataLen >= 1) ? 7 : dealDataLen;
            switch (dealDataLen) {
                case 7:
                    data = DES_PKCS5pad.encrypt(dealData, BytesUtil.hex2binary(key));
                    result = new String(Arrays.copyOfRange(message.getBytes("GBK"), 0, len - dealData.length), "GBK") + HexUtil.binary2hex(data).toUpperCase();
                    break;
                case 8:
                    data = DES.encrypt(dealData, BytesUtil.hex2binary(key));
                    result = new String(Arrays.copyOfRange(message.getBytes("GBK"), 0, len - 8), "GBK") + HexUtil.binary2hex(data).toUpperCase();
                    break;
                // dealPartData never returns more than 8 bytes for type 3, so this branch is
                // reached only when the message is empty after trimming.
                default:
                    data = message.getBytes();
                    result = HexUtil.binary2hex(data).toUpperCase();
                    logger.error("请输入正确的待加密数据");
                    break;
            }
        } else if ("2".equalsIgnoreCase(dataTypes)) {
            // dealPartData returns the value padded with F to 18 characters, minus its first two,
            // as ASCII hex; for values of up to 18 characters that is 16 characters decoding to
            // one 8-byte block. The first two characters stay as plaintext.
            data = DES.encrypt(HexUtil.hex2binary(new String(dealData)), BytesUtil.hex2binary(key));
            result = message.substring(0, 2) + HexUtil.binary2hex(data).toUpperCase();
        } else if ("1".equalsIgnoreCase(dataTypes)) {
            result = encryptData(message, null);
        } else {
            logger.error("请输入正确的数据类型,1-手机号,2-身份证，3-其他证件");
        }
        return result;
    }

    /**
     * The last 16 characters are taken as one hex-encoded cipher block, and everything before them
     * is kept as plaintext.
     */
    public String decryptPartData(String message, String dataTypes) throws Exception {
        byte[] result = null;
        String key = null;
        message = message.trim();
        int len = message.length();
        // Values shorter than 16 characters cannot hold a block, so they are returned trimmed but
        // otherwise unchanged.
        if (len < 16) {
            return message;
        }
        key = getKey();
        if ("3".equalsIgnoreCase(dataTypes)) {

            result = DES.decrypt(BytesUtil.hex2binary(message.substring(len - 16)), BytesUtil.hex2binary(key));
            message = message.substring(0, len - 16) + new String(result, "GBK").trim();
        } else if ("2".equalsIgnoreCase(dataTypes)) {
            result = DES.decrypt(BytesUtil.hex2binary(message.substring(len - 16)), BytesUtil.hex2binary(key));
            message = message.substring(0, len - 16) + HexUtil.binary2hex(result).trim().toUpperCase();
            // Turns A back into X and removes the F padding that dealPartData added.
            message = message.replace("A", "X");
            message = message.replace("F", "");
        } else if ("1".equalsIgnoreCase(dataTypes)) {
            message = decryptData(message, null);
        } else {
            logger.error("请输入正确的数据类型,1-手机号,2-身份证，3-其他证件");
        }
        return message;
    }

    /**
     * Builds the plaintext tail for encryptPartData. Types other than "2" and "3" get a 16-byte
     * array of zeros, and empty input gets an empty array.
     */
    public static byte[] dealPartData(String number, String dataTypes) throws DataCryptException, UnsupportedEncodingException {
        byte[] partBytes = new byte[16];
        int count = 0;
        if (("".equals(number))) {
            return number.getBytes();
        } else {
            if ("3".equalsIgnoreCase(dataTypes)) {
                int dataLen = number.trim().getBytes("GBK").length;
                if (dataLen <= 8) {
                    partBytes = Arrays.copyOfRange(number.trim().getBytes("GBK"), 0, dataLen);
                } else {
                    partBytes = Arrays.copyOfRange(number.trim().getBytes("GBK"), dataLen - 8, dataLen);
                    // If the 8-byte tail starts with a high-bit byte, the high-bit bytes in it are
                    // counted. An odd count is taken to mean a double-byte character was cut at
                    // the left edge, so the tail shrinks to the last 7 bytes.
                    if (language((char) partBytes[0])) {
                        for (int i = 0; i < partBytes.length; i++) {
                            if (language((char) partBytes[i])) {
                                count++;
                            }
                        }
                        if (count % 2 == 1) {
                            partBytes = Arrays.copyOfRange(number.trim().getBytes("GBK"), dataLen - 7, dataLen);
                        }
                    }

                }
            } else if ("2".equalsIgnoreCase(dataTypes)) {
                number = number.toUpperCase().trim().replace("X", "A");
                // Padding with F to 18 characters and dropping the first two leaves 16 hex
                // characters for a value of 18 or fewer. X becomes A so the string stays valid
                // hex.
                while (number.length() < 18) {
                    number = number + "F";
                }
                partBytes = number.substring(2).getBytes();
            }
        }
        return partBytes;
    }

    //判断是否为中文
    public static boolean language(char c) {
        // Returns false only for char values below 128. Callers pass bytes cast to char, so a
        // negative byte such as 0x80 becomes 0xFF80; shifted right by 7 that is neither 0 nor 1,
        // and the default true is kept.
        boolean result = true;
        if (c >> 7 == 1) {
            result = true;
        }
        if (c >> 7 == 0) {
            result = false;
        }
        return result;
    }

}
