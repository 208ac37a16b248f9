/*
 * Tests field encryption in DataCryptUtil and stream encryption in CSMPCrypt. Before each test,
 * setUp writes an ini into target/field-crypt-jobs naming data and result paths, algorithm flag,
 * separator, data type and columns. It then sets a fresh random 8-byte DES key through the static
 * DataCryptUtil.setKey and builds util from that ini. Because the key changes every run, each
 * expected ciphertext is recomputed with DataCryptUtil.encryptData in the same test rather than
 * fixed. Text files are written and read as GBK, the charset in which dealData counts byte
 * lengths.
 */
package com.lanvelix.baselib.crypto.util;

import static org.junit.Assert.*;

import com.lanvelix.baselib.crypto.algorithm.DES;
import com.lanvelix.baselib.crypto.algorithm.SM4;

import java.io.*;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.*;

public class FieldCryptJobsTest {

    private static final Charset GBK = Charset.forName("GBK");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final File DIR = new File("target/field-crypt-jobs");
    private static final File INI = new File(DIR, "jobs.ini");
    private static final String LOG4J = "src/main/resources/log4j.properties";
    private static final String AUTH = new File(DIR, "auth.dat").getPath();
    private DataCryptUtil util;

    @Before
    public void setUp() throws Exception {
        DIR.mkdirs();
        String dir = DIR.getAbsolutePath().replace('\\', '/') + "/";
        // The keys match what batchDealDataFromIni expects: SORT=1,2 are the zero-based columns,
        // FLAG is the separator, DATATYPES the type, and ALGFLAG=1 gives encryption.
        Files.write(INI.toPath(), ("APPID=APP1\nNODEID=NODE1\nSYSLABEL=JOB7\nDATAPATH=" + dir + "ini-data.txt\n"
                + "RESULTPATH=" + dir + "ini-result.txt\nALGFLAG=1\nFLAG=,\nDATATYPES=others\nSORT=1,2\n"
                + "AUTHFILEPATH=auth.dat\n").getBytes("ISO-8859-1"));
        // Eight random bytes give 16 hex digits, upper-cased, set as the shared key before util is
        // built.
        DataCryptUtil.setKey(hex(random(8)).toUpperCase());
        util = new DataCryptUtil(INI.getPath(), LOG4J);
    }

    private static byte[] random(int n) { byte[] b = new byte[n]; RANDOM.nextBytes(b); return b; }

    /**
     * Hex that keeps leading zeros. The bit set just above the top byte fixes the length, and
     * substring(1) drops it. For example, bytes 00 0F give 0x1000f, printed as 1000f, which
     * becomes 000f.
     */
    private static String hex(byte[] b) {
        return new BigInteger(1, b).or(BigInteger.ONE.shiftLeft(8 * b.length)).toString(16).substring(1);
    }

    private static File write(String name, List<String> lines) throws IOException {
        return Files.write(new File(DIR, name).toPath(), lines, GBK).toFile();
    }

    private static List<String> read(String name) throws IOException {
        return Files.readAllLines(new File(DIR, name).toPath(), GBK);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // A null first part means update returned nothing, so the result is just the second part.
        return a == null ? b : ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }

    /** encryptData/decryptData round trip GBK text ("others") and ID/phone numbers (null type), DES under the set key. */
    @Test
    public void encryptDecryptDataRoundTrip() throws Exception {
        String[][] cases = { { "济字第1553706", "others" }, { "USb721184212011", "others" },
                { "11010519800101001X", null }, { "15115115111", null } };
        for (String[] c : cases) {
            // Surrounding spaces are dropped before encryption; the output is upper-case hex in
            // whole 16-digit DES blocks.
            String enc = DataCryptUtil.encryptData(" " + c[0] + " ", c[1]);
            assertTrue(enc, enc.matches("([0-9A-F]{16})+"));
            assertEquals(c[0], DataCryptUtil.decryptData(enc, c[1]));
        }
        // For the null type the padded digits are read as hex. The phone's 16-character block
        // "1115115115111000" becomes 8 bytes, one DES block, and encryptData must equal plain DES
        // over it.
        byte[] phoneBlock = HexUtil.hex2binary(DataCryptUtil.dealData("15115115111", null));
        assertEquals(hex(DES.encrypt(phoneBlock, HexUtil.hex2binary(DataCryptUtil.getKey()))).toUpperCase(),
                DataCryptUtil.encryptData("15115115111", null));
    }

    /** dealData prefixes the GBK byte length and pads with '0' to 16 bytes (X becomes A); recoverData undoes it. */
    @Test
    public void dealAndRecoverData() throws Exception {
        // The GBK length counts two bytes per Chinese character: 3×2 + 7 = 13, and the prefix "13"
        // plus 13 bytes is 15, so one '0' fills 16.
        assertEquals("13济字第15537060", DataCryptUtil.dealData(" 济字第1553706 ", "others"));
        assertEquals("03abc00000000000", DataCryptUtil.dealData("abc", "others"));
        // 18 characters plus the 2-digit prefix is 20, padded with zeros to 32; the x becomes A, a
        // hex digit, so the block can be read as hex.
        assertEquals("1811010519800101001A000000000000", DataCryptUtil.dealData("11010519800101001x", null));
        assertEquals("济字第1553706", DataCryptUtil.recoverData("13济字第15537060", "others"));
        assertEquals("11010519800101001X", DataCryptUtil.recoverData("1811010519800101001a000000000000", null));
        // An empty value survives the round trip.
        assertEquals("", DataCryptUtil.recoverData(DataCryptUtil.dealData("", null), null));
    }

    /** Part encryption: type 1 whole phone, type 2 ID keeps 2 digits clear, type 3 keeps the head clear. */
    @Test
    public void encryptPartDataRoundTrip() throws Exception {
        String phone = util.encryptPartData("15115115111", "1");
        assertEquals(DataCryptUtil.encryptData("15115115111", null), phone);
        assertEquals("15115115111", util.decryptPartData(phone, "1"));
        for (String id : new String[] { "11010519800101001X", "110105800101001" }) {
            String enc = util.encryptPartData(id, "2");
            // For both 18- and 15-digit IDs, the first two characters stay clear and the rest
            // becomes one 16-digit block.
            assertTrue(enc, enc.matches(id.substring(0, 2) + "[0-9A-F]{16}"));
            assertEquals(id, util.decryptPartData(enc, "2"));
        }
        // In these cases the clear head leaves at most 8 GBK bytes to encrypt and never splits a
        // two-byte character. The 15 bytes of 证件号码第12345 keep 8 clear and encrypt 7, while the 15
        // ASCII bytes of USb721184212011 keep 7 and encrypt 8.
        String[][] others = { { "证件号码第12345", "证件号码" }, { "证件号码第123456", "证件号码" },
                { "USb721184212011", "USb7211" }, { "AB12", "" } };
        for (String[] o : others) {
            String enc = util.encryptPartData(o[0], "3");
            assertTrue(enc, enc.matches(Pattern.quote(o[1]) + "[0-9A-F]{16}"));
            assertEquals(o[0], util.decryptPartData(enc, "3"));
        }
        // A value holding no 16-digit block comes back unchanged.
        assertEquals("AB12", util.decryptPartData("AB12", "3"));
    }

    /** batchDealData encrypts the chosen GBK columns ("1") and decrypting the result ("0") gives the file back. */
    @Test
    public void batchDealDataFileRoundTrip() throws Exception {
        List<String> lines = Arrays.asList("1,张三,济字第1553706,北京", "2,李四,USb721184212011,上海");
        File data = write("batch-data.txt", lines);
        File enc = new File(DIR, "batch-enc.txt"), dec = new File(DIR, "batch-dec.txt");
        // Columns are zero-based, so the name and the ID change while columns 0 and 3 stay clear.
        util.batchDealData(data.getPath(), enc.getPath(), new int[] { 1, 2 }, ",", "1", "others");
        String[] first = read("batch-enc.txt").get(0).split(",");
        assertEquals(Arrays.asList("1", DataCryptUtil.encryptData("张三", "others"),
                DataCryptUtil.encryptData("济字第1553706", "others"), "北京"), Arrays.asList(first));
        util.batchDealData(enc.getPath(), dec.getPath(), new int[] { 1, 2 }, ",", "0", "others");
        assertEquals(lines, read("batch-dec.txt"));
    }

    /** The batch separator is plain text ("|" too); ntohl reads all four bytes unsigned, back from htonl. */
    @Test
    public void plainSeparatorAndUnsignedByteOrder() throws Exception {
        List<String> lines = Arrays.asList("1|张三|北京");
        File data = write("pipe-data.txt", lines);
        File enc = new File(DIR, "pipe-enc.txt"), dec = new File(DIR, "pipe-dec.txt");
        // Used as a regex, | would match the empty string and split between every character, so
        // this call shows the separator is taken literally.
        util.batchDealData(data.getPath(), enc.getPath(), new int[] { 1 }, "|", "1", "others");
        assertEquals("1|" + DataCryptUtil.encryptData("张三", "others") + "|北京", read("pipe-enc.txt").get(0));
        util.batchDealData(enc.getPath(), dec.getPath(), new int[] { 1 }, "|", "0", "others");
        assertEquals(lines, read("pipe-dec.txt"));
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so its top byte has the sign
        // bit set and a signed read would give a negative number.
        assertEquals(3000000000L, BytesUtil.ntohl(BytesUtil.htonl(3000000000L)));
    }

    /** batchDealData() takes paths, direction, separator, type and columns from the ini file. */
    @Test
    public void batchDealDataFromIni() throws Exception {
        List<String> lines = Arrays.asList("1,张三,11010519800101001X,北京", "2,李四,15115115111,上海");
        write("ini-data.txt", lines);
        // The old result is deleted so the assertions see only this run's output.
        new File(DIR, "ini-result.txt").delete();
        new DataCryptUtil(INI.getPath(), LOG4J).batchDealData();
        List<String> out = read("ini-result.txt");
        assertEquals(2, out.size());
        for (int i = 0; i < 2; i++) {
            String[] in = lines.get(i).split(","), got = out.get(i).split(",");
            // The ini type is others, so the ID and the phone are encrypted as text like the name,
            // not with the null type's hex packing.
            assertEquals(Arrays.asList(in[0], DataCryptUtil.encryptData(in[1], "others"),
                    DataCryptUtil.encryptData(in[2], "others"), in[3]), Arrays.asList(got));
        }
    }

    /** A line short of a chosen column is written back as it is and the batch goes on; a flag other than 0/1 stops the batch. */
    @Test
    public void batchDealDataShortLineAndBadFlag() throws Exception {
        List<String> lines = Arrays.asList("1", "2,张三,北京");
        File data = write("short-data.txt", lines);
        File out = new File(DIR, "short-out.txt");
        util.batchDealData(data.getPath(), out.getPath(), new int[] { 1 }, ",", "1", "others");
        String name = DataCryptUtil.encryptData("张三", "others");
        assertEquals(Arrays.asList("1", "2," + name + ",北京"), read("short-out.txt"));
        write("ini-data.txt", lines);
        new DataCryptUtil(INI.getPath(), LOG4J).batchDealData();
        assertEquals(Arrays.asList("1", "2," + name + "," + DataCryptUtil.encryptData("北京", "others")), read("ini-result.txt"));
        File flagData = write("flag-data.txt", lines.subList(1, 2));
        // Flag 2 leaves short-out.txt empty: the earlier two lines are gone and nothing is written
        // in their place.
        util.batchDealData(flagData.getPath(), out.getPath(), new int[] { 1 }, ",", "2", "others");
        assertEquals(Collections.emptyList(), read("short-out.txt"));
    }

    /** CSMPCrypt DES/ECB/PKCS5Padding: update+doFinal equal JCE DES under the set key and decrypt back. */
    @Test
    public void csmpCryptDesRoundTrip() throws Exception {
        CSMPCrypt crypt = new CSMPCrypt(INI.getPath(), AUTH, LOG4J);
        byte[] key = random(8);
        // The key is set as hex text; init looks it up by the ini's SYSLABEL, which is why a label
        // with no key fails in csmpCryptInitErrors.
        crypt.setKey(hex(key));
        byte[] msg = "CSMP DES message over blocks".getBytes("UTF-8");
        crypt.init(CSMPCrypt.ENCRYPT_MODE, "APP1", "NODE1", "DES/ECB/PKCS5Padding", null);
        // Splitting the message at byte 10 across update and doFinal must still equal one-shot JCE
        // DES, which checks that partial blocks are carried over between calls.
        byte[] c = concat(crypt.update(Arrays.copyOf(msg, 10)), crypt.doFinal(Arrays.copyOfRange(msg, 10, msg.length)));
        Cipher jce = Cipher.getInstance("DES/ECB/PKCS5Padding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        assertArrayEquals(jce.doFinal(msg), c);
        crypt.init(CSMPCrypt.DECRYPT_MODE, "APP1", "NODE1", "DES/ECB/PKCS5Padding", null);
        assertArrayEquals(msg, crypt.doFinal(c));
    }

    /** CSMPCrypt SM4/CBC/PKCS5Padding with a 16-char IV matches SM4.encrypt; cryptFile round trips a file. */
    @Test
    public void csmpCryptSm4AndFile() throws Exception {
        CSMPCrypt crypt = new CSMPCrypt(INI.getPath(), AUTH, LOG4J);
        byte[] key = random(16);
        // Sixteen ASCII characters are taken as their bytes, one SM4 block of IV.
        String iv = "1234567890abcdef";
        crypt.setKey(hex(key));
        byte[] msg = random(45);
        crypt.init(CSMPCrypt.ENCRYPT_MODE, "APP1", "NODE1", "SM4/CBC/PKCS5Padding", iv);
        byte[] c = concat(crypt.update(msg), crypt.doFinal());
        // CSMPCrypt's PKCS5Padding must equal SM4's PKCS7 padding over 16-byte blocks; 45 bytes
        // pad to 48.
        assertArrayEquals(SM4.encrypt(msg, key, SM4.SM4_CBC_PKCS7Padding, iv.getBytes("US-ASCII")), c);
        byte[] content = random(5000);
        File plain = new File(DIR, "csmp-plain.bin"), enc = new File(DIR, "csmp-enc.bin"), dec = new File(DIR, "csmp-dec.bin");
        Files.write(plain.toPath(), content);
        crypt.init(CSMPCrypt.ENCRYPT_MODE, "APP1", "NODE1", "SM4/CBC/PKCS5Padding", iv);
        crypt.cryptFile(plain.getPath(), enc.getPath());
        // 5000 bytes pad to the next multiple of 16, 5008, so the file holds one padded
        // ciphertext.
        assertEquals(5008, enc.length());
        crypt.init(CSMPCrypt.DECRYPT_MODE, "APP1", "NODE1", "SM4/CBC/PKCS5Padding", iv);
        crypt.cryptFile(enc.getPath(), dec.getPath());
        assertArrayEquals(content, Files.readAllBytes(dec.toPath()));
    }

    /** init fails when no key was set for the config's SYSLABEL, and without a mode. */
    @Test
    public void csmpCryptInitErrors() throws Exception {
        // This ini has only the SYSLABEL NOKY, for which no key was set.
        File noKey = Files.write(new File(DIR, "nokey.ini").toPath(), "SYSLABEL=NOKY\n".getBytes("ISO-8859-1")).toFile();
        CSMPCrypt crypt = new CSMPCrypt(noKey.getPath(), AUTH, LOG4J);
        Exception e = assertThrows(Exception.class,
                () -> crypt.init(CSMPCrypt.ENCRYPT_MODE, "APP1", "NODE1", "DES/ECB/PKCS5Padding", null));
        assertEquals("can't gen key", e.getMessage());
        // With a null transformation the failure is an IOException, a narrower type than the key
        // error above.
        assertThrows(IOException.class, () -> crypt.init(CSMPCrypt.ENCRYPT_MODE, "APP1", "NODE1", null, null));
    }
}
