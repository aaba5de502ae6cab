/*
 * Encrypts or decrypts whole files and single strings with a DES key and an initialization vector.
 * The cipher transformation, key algorithm and charset names all come from RequestKeys. The String
 * overloads convert key and IV with getBytes() in the platform default charset and delegate to the
 * byte[] overloads. Each byte[] overload builds its own Cipher on every call, so calls share no
 * state. cryptFile streams bytes through a CipherOutputStream, while cryptString exchanges
 * ciphertext as Base64 text.
 */
package ad.phone580.cn.util;

import ad.phone580.cn.RequestKeys;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

	/**
	 * Aliases of the Cipher mode constants, so callers can pass either one as cryptMode without
	 * importing javax.crypto.
	 */
	public static int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static int DECRYPT_MODE = Cipher.DECRYPT_MODE;

	/**
	 * des文件加解密
	 * 
	 * @param cryptMode 加密或解密
	 * @param source 源文件
	 * @param dest 输出文件
	 */
	public static void cryptFile(int cryptMode, File source, File dest, String desKey,
			String desIv) throws Exception {

		cryptFile(cryptMode, source, dest, desKey.getBytes(), desIv.getBytes());

	}

	/**
	 * des文件加解密
	 * 
	 * @param cryptMode 加密或解密
	 * @param source 源文件
	 * @param dest 输出文件
	 */
	public static void cryptFile(int cryptMode, File source, File dest, byte[] desKey,
			byte[] desIv) throws Exception {

		InputStream fis = null;
		InputStream is = null;
		OutputStream out = null;
		CipherOutputStream cos = null;
		OutputStream eos = null;
		try {
			RequestKeys keys = new RequestKeys();

			Cipher cipher = Cipher.getInstance(keys.getDesTransformation());
			// DESKeySpec uses the first 8 bytes of desKey and throws InvalidKeyException if fewer
			// than 8 are given; generateSecret then turns them into a key for the named algorithm.
			DESKeySpec dks = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keys.getDesAlgorithm());
			SecretKey key = keyFactory.generateSecret(dks);
			IvParameterSpec iv = new IvParameterSpec(desIv);
			// Any failure up to here, such as an unknown transformation or a rejected key or IV,
			// throws before either file is opened, so dest is neither created nor truncated.
			cipher.init(cryptMode, key, iv);

			fis = new FileInputStream(source);
			out = new FileOutputStream(dest);

			is = new BufferedInputStream(fis);
			eos = new BufferedOutputStream(out);
			// Data flows through the cipher first, then the buffer, then the file.
			cos = new CipherOutputStream(eos, cipher);

			int readBytes = 0;
			byte[] buf = new byte[4096];
			// Copies in chunks of up to 4096 bytes; a 10,000-byte source is read as 4096, 4096 and
			// 1808 bytes, and then read returns -1.
			while (-1 != (readBytes = is.read(buf, 0, buf.length))) {
				cos.write(buf, 0, readBytes);
			}
		} finally {

			// cos is closed first because closing it runs the cipher's final step and writes the
			// last block through eos into out; closing the inner streams earlier would lose those
			// bytes.
			if (null != cos)
				cos.close();
			if (null != is)
				is.close();
			if (null != eos)
				eos.close();
			if (null != fis)
				fis.close();
			if (null != out)
				out.close();

		}

	}

	/**
	 * DES加解密算法
	 * 
	 * @param cryptMode 类型 ENCRYPT_MODE DECRYPT_MODE
	 * @param input 要加密或解密的内容
	 * @param desKey String 密钥长度为8个字符
	 * @param desIv String 初始向量长度为8个字符
	 */
	public static String cryptString(int cryptMode, String input, String desKey, String desIv)
			throws Exception {
		return cryptString(cryptMode, input, desKey.getBytes(), desIv.getBytes());
	}

	/**
	 * DES加解密算法
	 * 
	 * @param cryptMode 类型 ENCRYPT_MODE DECRYPT_MODE
	 * @param input 要加密或解密的内容
	 * @param desKey byte[] 密钥长度为8个字符
	 * @param desIv byte[] 初始向量长度为8个字符
	 */
	public static String cryptString(int cryptMode, String input, byte[] desKey, byte[] desIv)
			throws Exception {

		String outStr = null;
		RequestKeys keys = new RequestKeys();
		try {
			Cipher cipher = Cipher.getInstance(keys.getDesTransformation());
			DESKeySpec dks = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keys.getDesAlgorithm());
			SecretKey key = keyFactory.generateSecret(dks);
			IvParameterSpec iv = new IvParameterSpec(desIv);
			cipher.init(cryptMode, key, iv);

			// The encrypt branch encodes input with the charset named by getUtf8Alias() and
			// returns the ciphertext as Base64 text; the decrypt branch expects that Base64 form
			// and returns the decrypted bytes as a string.
			if (Cipher.ENCRYPT_MODE == cryptMode) {
				byte[] encrypted = cipher.doFinal(input.getBytes(keys.getUtf8Alias()));
				// Base64.DEFAULT wraps the output into lines with a trailing line terminator, and
				// Base64.decode accepts that form in the other branch.
				outStr = new String(Base64.encode(encrypted, Base64.DEFAULT), keys.getUtf8Charset());
			} else {
				byte[] dec = Base64.decode(input.getBytes(keys.getUtf8Alias()), Base64.DEFAULT);
				byte[] decrypted = cipher.doFinal(dec);
				outStr = new String(decrypted, keys.getUtf8Charset());
			}

		} catch (Exception e) {
			// The exception is rethrown unchanged, so callers see the underlying crypto or Base64
			// error; outStr is returned only after doFinal succeeds.
			throw e;
		}
		return outStr;
	}
}
