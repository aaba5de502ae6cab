/*
 * Encrypts or decrypts files and strings with DES in CBC mode with PKCS5 padding. The overloads
 * that take string keys convert the key and IV with the platform default charset and delegate to
 * the byte overloads. Those build the key through a DES SecretKeyFactory and set up the cipher for
 * the given mode, either ENCRYPT_MODE or DECRYPT_MODE. Files are streamed in 4096-byte chunks
 * through a CipherOutputStream. String plaintext is UTF-8, and ciphertext is carried as Base64
 * text.
 */
package com.daltavio.lighter;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtil {

	public static int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static int DECRYPT_MODE = Cipher.DECRYPT_MODE;
	/**
	 * Eight ASCII characters each, giving the 8 bytes a DES key and a CBC IV need. The method
	 * parameters with the same names shadow these fields, so callers must pass them in explicitly.
	 */
	public static String deskeyS = "DES_KEY_";
	public static String desIvS = "DES_IV__";

	public static void cryptFileByDES(int cipherMode, File inputFileName, File outputFileName, String deskeyS,String desIvS)
			throws Exception {

		byte[] desKey = deskeyS.getBytes();
		byte[] desIV = desIvS.getBytes();
		
		cryptFileByDES(cipherMode, inputFileName, outputFileName, desKey, desIV);

	}

	public static void cryptFileByDES(int cipherMode, File fileread, File fileoutput, byte[] deskeyS, byte[] desIvS)
			throws Exception {
		FileInputStream fileInputStream = null;
		BufferedInputStream in = null;
		CipherOutputStream cout = null;
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream out = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// DESKeySpec throws if the key has fewer than 8 bytes and uses only the first 8.
			DESKeySpec deskeySpecification = new DESKeySpec(deskeyS);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = skf.generateSecret(deskeySpecification);
			// ===========使用Cipher类的init()方法，完成密钥和向量的装配================//
			IvParameterSpec IvParameters = new IvParameterSpec(desIvS);
			cipher.init(cipherMode, secretKey, IvParameters);

			// ====================读取文件并进行加解密然后写文件====================//
			fileInputStream = new FileInputStream(fileread);
			fileOutputStream = new FileOutputStream(fileoutput);

			in = new BufferedInputStream(fileInputStream);
			out = new BufferedOutputStream(fileOutputStream);

			// Ciphertext passes through the buffered file stream; the last padded block is
			// produced only when cout is closed.
			cout = new CipherOutputStream(out, cipher);

			byte[] buffer = new byte[4096];
			while (true) {
				int len = in.read(buffer, 0, buffer.length);
				if (-1 == len) {
					break;
				}
				cout.write(buffer, 0, len);
			}
		} catch (Exception e) {
			// The finally block still closes the streams, closing cout first so the final block is
			// flushed before the file streams close; a partly written output file stays on disk.
			throw e;
		} finally {
			if (cout != null)
				cout.close();
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (fileInputStream != null)
				fileInputStream.close();
			if (fileOutputStream != null)
				fileOutputStream.close();
		}
	}

	public static String cryptStringByDES(int cipherMode, String source, String deskeyS, String desIvS)
			throws Exception {
		byte[] desKey = deskeyS.getBytes();
		byte[] desIV = desIvS.getBytes();

		String result = cryptStringByDES(cipherMode, source, desKey, desIV);

		return result;
	}

	public static String cryptStringByDES(int cipherMode, String source, byte[] deskeyS, byte[] desIvS)
			throws Exception {
		String result = "";
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec deskeySpecification = new DESKeySpec(deskeyS);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = skf.generateSecret(deskeySpecification);
			// ===========使用Cipher类的init()方法，完成密钥和向量的装配================//
			IvParameterSpec IvParameters = new IvParameterSpec(desIvS);
			cipher.init(cipherMode, secretKey, IvParameters);

			// Any mode other than ENCRYPT_MODE is handled as decryption. For example, 5 bytes of
			// plaintext pad to one 8-byte block, which Base64.DEFAULT encodes as 12 characters
			// plus a trailing newline.
			if (Cipher.ENCRYPT_MODE == cipherMode) {
				byte[] utf8 = source.getBytes("UTF8");
				byte[] enc = cipher.doFinal(utf8);

				result = new String(Base64.encode(enc, Base64.DEFAULT), "UTF-8");
			} else {
				byte[] utf8 = source.getBytes("UTF8");
				// The source must be Base64 text. With the wrong key or IV, doFinal usually throws
				// a padding exception, which propagates to the caller.
				byte[] dec = cipher.doFinal(Base64.decode(utf8, Base64.DEFAULT));
				result = new String(dec, "UTF-8");
			}

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

}
