package ad.phone580.cn.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
	/** 利用HEX_DIGITS表中的16进制字符，把byte转换成16进制字符串 */
	protected static char[] HEX_DIGITS =
	{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	
	/** MD5据摘要引擎 */
	protected static MessageDigest md5Digest = null;
	
	/**
	 * If MD5 is unavailable the error is only printed, and md5Digest stays null.
	 */
	static
	{
		try
		{
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex)
		{
			System.err.println(Md5Util.class.getName() + "初始化失败。");
			ex.printStackTrace();
		}
	}
	
	public static String md5String(String message)
	{
		// getBytes() uses the platform default charset, so non-ASCII input hashes differently
		// across platforms.
		String md5Str = md5Bytes(message.getBytes());
		return md5Str;
	}
	
	/**
	 * 校验MD5值
	 */
	public static boolean checkMd5(String originalData, String originalMd5)
	{
		// The comparison is case-sensitive against lowercase hex, so an uppercase digest never
		// matches.
		return md5String(originalData).equals(originalMd5);
	}
	
	/**
	 * 获取文件的MD5值
	 * 
	 * @param fileName
	 *            文件路径
	 * @return 通过MD5算法得到的字符串。如果失败返回null
	 * @throws IOException
	 */
	public static String md5File(String fileName) throws IOException
	{
		// This returns FileMd5's uppercase hex, unlike the lowercase output of md5String.
		return FileMd5.digestFile(fileName);
	}
	
	/**
	 * digest() resets the shared engine, so each call starts fresh. All callers share that one
	 * instance, one call at a time.
	 */
	public static synchronized String md5Bytes(byte[] inByteArray)
	{
		// 更新明文信息
		md5Digest.update(inByteArray);
		
		// 获取密文
		byte[] encryptByteArray = md5Digest.digest();
		
		// 转换为字符串并返回
		String md5Str = toHexString(encryptByteArray);
		
		return md5Str;
	}
	
	
	
	/**
	 * 将字节数组转换为十六进制消息摘要
	 */
	private static String toHexString(byte[] md5Bytes)
	{
		return toHex(md5Bytes, 0, md5Bytes.length);
	}
	
	/**
	 * 将字节数组转换为十六进制消息摘要
	 */
	private static String toHex(byte[] bytes, int off, int len)
	{
		StringBuffer sb = new StringBuffer(len * 2);
		for (int i = off, n = off + len; i < n; i++)
		{
			appendHex(bytes[i], sb);
		}
		return sb.toString();
	}
	
	/**
	 * 把byte转换成16进制并添加到StringBuffer里面
	 * 
	 * @see HEX_DIGITS
	 */
	private static void appendHex(byte bt, StringBuffer sb)
	{
		char c0 = HEX_DIGITS[(bt & 0xf0) >> 4];
		char c1 = HEX_DIGITS[bt & 0xf];
		sb.append(c0);
		sb.append(c1);
	}
}
