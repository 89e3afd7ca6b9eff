/*
 * Encrypts and decrypts whole files with AES, using a key built from the bytes of SECRET_KEY and
 * the provider's default mode and padding, and copies in CASHE_SIZE-byte chunks. Encryption reads
 * the plain file through a CipherInputStream. Both decryptors write through a CipherOutputStream,
 * one reading a file path and one reading an asset. Failures are caught inside each method and
 * none returns a result, so callers only see the output file.
 */
package com.talvano.audioguide.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件的加密解密
 */
public class FileCrypt {

    private static final String ALG = "AES"; // 密钥方式
    /**
     * getBytes uses the platform default charset; the resulting length must be a valid AES key
     * size (16, 24 or 32 bytes) or init throws before any output file is opened.
     */
    private static final String SECRET_KEY = "PLACEHOLDER_KEY_"; // 密钥key 16个字节
    /**
     * 加密文件
     *
     * @param plainFileName 文件的全路径
     * @param encryFileName 要加密后的文件地址，全路径
     */
    public static void encryptFile(String plainFileName, String encryFileName) {
        // Every exception, from key setup, a missing input or a write error, reaches the empty
        // handler below, leaving at most a partial output file.
        try {
            // 构造密钥
            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), ALG);// 转换为AES专用密钥
            // 初始化Cipher加密类
            Cipher cipher = Cipher.getInstance(ALG);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 获取输入输出文件流
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(plainFileName);
                fos = new FileOutputStream(encryFileName);
                // 文件输入流用CipherInputStream 加密
                CipherInputStream cis = new CipherInputStream(fis, cipher);
                byte[] buf = new byte[CASHE_SIZE];
                int i = 0;
                while ((i = cis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
            } finally {
                close(fis);
                close(fos);
            }
        } catch (Exception e) {
        }
    }


    private static final int CASHE_SIZE = 2000;// 缓存大小设为2000字节

    /**
     * 解密文件
     * @param encfileName 要解密的文件地址，全路径
     * @param decfileName 要输出的文件地址，全路径
     */
    public static void decryptFile(String encfileName, String decfileName) {
        Log.d("dev_tag", "encryptFileName === " + encfileName);
        Log.d("dev_tag", "decryptFileName === " + decfileName);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        CipherOutputStream cos = null;
        try {
            // 密钥
            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), ALG);// 转换为AES专用密钥
            // 初始化cipher对象
            Cipher cipher = Cipher.getInstance(ALG);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 获取输出文件输入文件
            fis = new FileInputStream(encfileName);
            fos = new FileOutputStream(decfileName);
            cos = new CipherOutputStream(fos,cipher);
            byte[] cache = new byte[CASHE_SIZE];
            int nRead = 0;
            while((nRead = fis.read(cache)) != -1){
                cos.write(cache, 0, nRead);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // cos must close before fos: closing the CipherOutputStream finishes the cipher and
            // writes the last block into fos, which fos.flush above cannot do.
            close(cos);
            close(fos);
            close(fis);
        }
    }

    /**
     * 解密assets中的文件
     * @param encfileName 要解密的文件地址
     * @param decfileName 要输出的文件地址，全路径
     */
    public static void decryptFile(Context myContext,String encfileName, String decfileName) {
        try {
            // 密钥
            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), ALG);// 转换为AES专用密钥
            // 初始化cipher对象
            Cipher cipher = Cipher.getInstance(ALG);
            cipher.init(Cipher.DECRYPT_MODE, key);
            FileOutputStream fos = null;
            CipherOutputStream cos = null;
            InputStream fis = null;
            try {
                AssetManager am = myContext.getAssets();
                // 获取输出文件输入文件
                fis = am.open(encfileName);
                fos = new FileOutputStream(decfileName);
                cos = new CipherOutputStream(fos,cipher);
                byte[] cache = new byte[CASHE_SIZE];
                int nRead = 0;
                while((nRead = fis.read(cache)) != -1){
                    cos.write(cache, 0, nRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(cos);
                close(fos);
                close(fis);
            }
        } catch (Exception e) {
        }
    }



    /**
     * A null-tolerant close that ignores failures, so closing fos after cos has already closed it
     * does no harm.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

}
