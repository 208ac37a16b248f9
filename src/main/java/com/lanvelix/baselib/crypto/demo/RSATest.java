/*
 * Exercises the RSA helper with a fresh 1024-bit key pair: it encrypts a short ASCII message with
 * the public key, decrypts it with the private key, then tries two signing styles. The first style
 * passes encoded key bytes and gets the verified data back as bytes, while the second passes Key
 * objects with SHA1withRSA and gets a boolean.
 */
package com.lanvelix.baselib.crypto.demo;

import com.lanvelix.baselib.crypto.algorithm.RSA;
import com.lanvelix.baselib.crypto.util.BytesUtil;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class RSATest {

    public static void main(String[] args) throws Exception {

        // A 1024-bit modulus makes each RSA block 128 bytes.
        KeyPair kp = RSA.generateRSAKeyPair(1024);

        PrivateKey prk = kp.getPrivate();
        PublicKey puk = kp.getPublic();

        //原始的明文数据
        final byte[] message = "12345678#$90".getBytes();
        System.out.println("message size(byte):" + message.length);

        //使用公钥加密后
        byte[] encryptedData = RSA.encrypt(message, puk.getEncoded());
        System.out.println("encryptedData size(byte):" + encryptedData.length);
        System.out.println("encryptedData:"+BytesUtil.binary2hex(encryptedData));
        // This is the hex string's length in characters, not the ciphertext's byte count.
        System.out.println("encryptedData size(byte):"+BytesUtil.binary2hex(encryptedData).length());
        System.out.println("size:"+encryptedData.length);

        //使用私钥解密后
        byte[] decryptedData = RSA.decrypt(encryptedData, prk.getEncoded());
        System.out.println("decryptedData size(byte):" + decryptedData.length);
        System.out.println("decryptedData:" + new String(decryptedData));

        // test sign
        final String messageForSign = "我爱你！";
        //使用私钥对数据签名
        byte[] signedData = RSA.sign(messageForSign.getBytes(), prk.getEncoded());
        System.out.println("signedData size(byte):" + signedData.length);

        // 使用公钥验证签名数据
        byte[] verifiedData = RSA.verify(signedData, puk.getEncoded());
        System.out.println("verifiedData:" + new String(verifiedData));

        // 使用 SHA1withRSA 签名并验证
        signedData = RSA.sign("SHA1withRSA", prk, messageForSign.getBytes());
        // Unlike the byte-array verify above, this form takes the original message bytes alongside
        // the signature and answers with a boolean.
        boolean b = RSA.verify("SHA1withRSA", puk, messageForSign.getBytes(), signedData);
        if (b) {
            System.out.println("sign and verify OK");
        } else {
            System.out.println("sign and verify failed!");
        }
    }
}
