/*
 * Groups static Android helpers: DES decryption of a file, AES string encryption rendered as
 * uppercase hex, hex conversion, removal of finished downloads, choosing a writable storage
 * directory with more than 20 MB free, and a network check. encrypt and decrypt both derive their
 * key through generateAesKey, so text decrypts only with the same key string under the same
 * default charset. getDefaultLighterPath builds on getSdCardPath and uses internal storage when
 * that returns an empty string. The only shared state is the two static DES byte arrays.
 */
package com.daltavio.lighter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ToolUtil {
	// 占位密钥，使用前需替换为实际密钥
	private static byte[] desKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Initialization vector paired with desKey for CBC decryption; the input must have been
	 * encrypted with the same eight bytes.
	 */
	private static byte[] desIv = { 43, -122, 28, -29, -70, 0, -63, 127 };

	/**
	 * 解密二进制文件
	 * 
	 * @param file
	 * @param destFile
	 * @throws Exception
	 */
	public static void decodeLxApkFile(File file, File destFile) throws Exception {
		// DES in CBC mode with PKCS5 padding, so the encrypted input is whole eight-byte blocks
		// and padding is stripped from the last one.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec desKeySp = new DESKeySpec(desKey);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = factory.generateSecret(desKeySp);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(desIv));
		FileInputStream fis = null;
		FileOutputStream fos = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		CipherOutputStream cos = null;
		try {
			fis = new FileInputStream(file);
			fos = new FileOutputStream(destFile);
			in = new BufferedInputStream(fis);
			out = new BufferedOutputStream(fos);

			// 设置密钥，用于解密
			cos = new CipherOutputStream(out, cipher);
			// 开始解密文件数据
			byte[] buffer = new byte[4096];
			int ret;
			// read reports how many bytes it filled, and only ret bytes are written, so a short
			// final read passes no stale buffer contents.
			while (-1 != (ret = in.read(buffer, 0, buffer.length))) {
				cos.write(buffer, 0, ret);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// cos is closed first so the cipher's final block is processed and flushed into out
			// before the underlying streams close.
			if (cos != null)
				cos.close();
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (fis != null)
				fis.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * 加密字符串(AES)
	 * 
	 * @param key
	 * @param plainText
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String key, String plainText) throws Exception {
		// Both strings are converted with the platform default charset. The ciphertext comes back
		// as uppercase hex, for example bytes {0x0A, 0xFF} become "0AFF".
		return toHex(aesEncrypt(generateAesKey(key.getBytes()), plainText.getBytes()));
	}

	/**
	 * 解密字符串
	 * 
	 * @param key
	 * @param encryptText
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String key, String encryptText) throws Exception {
		// Reverses encrypt: derives the same 16-byte key, parses the hex, decrypts, and decodes
		// with the default charset. A wrong key or altered text makes doFinal throw.
		byte[] aesKey = generateAesKey(key.getBytes());
		byte[] encrypted = toByte(encryptText);
		return new String(aesDecrypt(aesKey, encrypted));
	}

	/**
	 * 产生密钥
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private static byte[] generateAesKey(byte[] key) throws Exception {
		// SHA1(SHA1(key))的前16字节,即以key为种子的SHA1PRNG所产生的密钥;新平台的SHA1PRNG不按种子产生,解密时密钥会不同
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		// Keeping 16 of the 20 SHA-1 bytes gives an AES-128 key that depends only on the input
		// bytes, so encrypt and decrypt derive identical keys.
		return Arrays.copyOf(sha.digest(sha.digest(key)), 16);
	}

	/**
	 * 加密(AES)
	 * 
	 * @param key
	 * @param src
	 * @return
	 * @throws Exception
	 */
	private static byte[] aesEncrypt(byte[] key, byte[] src) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		// The bare "AES" transformation uses the provider's default mode and padding with no IV,
		// so aesDecrypt must request the same transformation.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] result = cipher.doFinal(src);
		return result;
	}

	/**
	 * 解密(AES)
	 * 
	 * @param key
	 * @param enc
	 * @return
	 * @throws Exception
	 */
	private static byte[] aesDecrypt(byte[] key, byte[] enc) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		byte[] result = cipher.doFinal(enc);
		return result;
	}

	/**
	 * 字符串转hex字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String toHex(String str) {
		return toHex(str.getBytes());
	}

	/**
	 * hex字符串转字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String fromHex(String str) {
		return new String(toByte(str));
	}

	/**
	 * hex字符串转字节数组
	 * 
	 * @param hexString
	 * @return
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		// Each character pair is parsed as one base-16 byte, e.g. "0A1F" gives {10, 31}, and "FF"
		// parses to 255, whose byteValue is -1. With an odd length the last character is ignored,
		// and a non-hex pair throws NumberFormatException.
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	public static String toHex(byte[] b) {
		// A null array yields an empty string rather than an exception.
		if (b != null) {
			StringBuffer sb = new StringBuffer(b.length * 2);
			for (int i = 0; i < b.length; i++)
				appendHex(sb, b[i]);
			return sb.toString();
		} else
			return "";
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// Emits the high nibble then the low one. Masking with 15 discards sign extension, so byte
		// -1 gives "FF".
		sb.append("0123456789ABCDEF".charAt((b >> 4) & 15)).append("0123456789ABCDEF".charAt(b & 15));
	}

	// 清理下载完成的记录和文件
	public static boolean CleanDownloadData(List<String> filePath, Context context) {
		boolean isCleaned = false;
		// Returns true whenever the list is non-empty, even if files are absent or deletes fail;
		// an empty list returns false. Each path has its own try block, so one failure does not
		// stop the rest.
		if (filePath.size() > 0) {
			for (String path : filePath) {
				File file = new File(path);
				if (file.exists()) {
					try {
						Uri mUri_Downloads = Uri.parse("content://downloads/my_downloads");
						// Removes the download provider row whose _data column equals this path,
						// then the file itself; errors from either step are swallowed.
						context.getContentResolver().delete(mUri_Downloads, "_data=?", new String[] { path }); // 删除该文件的数据库记录
						file.delete(); // 删除本地文件
					} catch (Exception e) {
					}
				}
			}
			isCleaned = true;
		}
		return isCleaned;
	}

	/**
	 * 返回默认系统目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getDefaultLighterPath(Context context) {
		String lighterPath = getSdCardPath();
		// An empty result means no suitable external storage was found, so the app's internal
		// files directory is used instead.
		if (lighterPath.equals(""))
			lighterPath = context.getFilesDir().getPath();

		String basePath = lighterPath;
		lighterPath += "/" + "lighter";
		boolean success = true;
		File lighterPathFile = new File(lighterPath);
		if (!lighterPathFile.exists()) {
			success = lighterPathFile.mkdirs();
		}
		// If the lighter subdirectory cannot be created, the base directory is returned so callers
		// still receive a path.
		if (success)
			return lighterPath.toString();
		else
			return basePath.toString();
	}

	/**
	 * 获取可写且剩余空间大于20MB的存储卡路径，找不到时返回空字符串
	 * 
	 * @return String
	 */
	public static String getSdCardPath() {
		String sdPath = "";
		FileReader fr = null;
		try {
			// A missing or unreadable vold.fstab throws into the catch block, which tries
			// environment variables instead.
			fr = new FileReader("/system/etc/vold.fstab");
			BufferedReader br = new BufferedReader(fr);
			String text;
			while (br.ready()) {
				text = br.readLine().trim();
				if (text.startsWith("dev_mount")) {
					String[] parts = text.split(" ");
					// A dev_mount line needs at least five space-separated fields. The second is
					// the label and the third the mount point, and only the entry labelled sdcard
					// is checked.
					if (parts.length >= 5 && parts[0].equals("dev_mount")) {
						String mountType = parts[1];
						if (mountType.equals("sdcard")) {
							// The reader is closed once an sdcard line is found, so if that mount
							// is rejected, the next ready call throws and control moves to the
							// catch block.
							br.close();
							if (fileExists(parts[2]) && new File(parts[2]).canWrite()) { // 可读写的
								StatFs statfs = new StatFs(parts[2]);
								// Casting to long before multiplying avoids int overflow. Bytes
								// are divided down to MB, e.g. 4096-byte blocks times 10240 free
								// blocks is 40 MB, which passes the over-20 test.
								long available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks() / 1024 / 1024;
								if (available > 20) {
									return parts[2];
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			sdPath = "";
			Map<String, String> env = System.getenv();
			if (env.containsKey("SECONDARY_STORAGE")) { // get secondary storage
				// SECONDARY_STORAGE can list several colon-separated paths; only the first is
				// tried.
				sdPath = env.get("SECONDARY_STORAGE").split(":")[0];
			} else if (env.containsKey("EXTERNAL_STORAGE")) { // get external storage
				sdPath = env.get("EXTERNAL_STORAGE");
			}
			if (fileExists(sdPath) && new File(sdPath).canWrite()) {
				StatFs statfs = new StatFs(sdPath);
				long available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks() / 1024 / 1024;
				if (available > 20) {
					return sdPath;
				}
			}
		} finally {
			try {
				if (fr != null)
					fr.close();
			} catch (Exception e) {
			}
		}
		// Reached when no earlier step returned; applies the same writable and free-space checks
		// to the primary external storage directory.
		sdPath = Environment.getExternalStorageDirectory().getPath();
		if (fileExists(sdPath) && new File(sdPath).canWrite()) {
			StatFs statfs = new StatFs(sdPath);
			long available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks() / 1024 / 1024;
			if (available > 20) {
				return sdPath;
			}
		}

		File sdCardFile = Environment.getExternalStorageDirectory();
		if (sdCardFile == null)
			return "";

		// Last resort: scans the directories beside primary external storage and returns the first
		// writable one with over 20 MB free, otherwise an empty string.
		File parentFile = sdCardFile.getParentFile();
		File[] files = parentFile.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].canWrite() && fileExists(files[i].getPath())) {
				StatFs statfs = new StatFs(files[i].getPath());
				long available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks() / 1024 / 1024;
				if (available > 20) {
					return files[i].getPath();
				}
			}
		}
		return "";
	}

	private static boolean fileExists(String filename) {
		return new File(filename).exists();
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// True only when an active network exists, reports isConnected, and is in state
				// CONNECTED. A missing service or any exception gives false.
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// 有可能网络服务不可用
		}
		return false;
	}

}
