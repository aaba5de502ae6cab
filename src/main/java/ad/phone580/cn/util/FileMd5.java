/*
 * Hashes a file's bytes into a hex string, using an algorithm name taken from RequestKeys and
 * reading in 1024-byte chunks. digestFile opens the path directly and returns uppercase hex built
 * by toHex. digestPath first checks that the path is a regular file and returns lowercase hex.
 * Both return null on failure.
 */
package ad.phone580.cn.util;

import ad.phone580.cn.RequestKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileMd5 {

    private static final char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F' };

    /**
     * Each byte becomes two characters, high nibble first; for example 0x3C gives "3C". Masking
     * with 0xf0 before the unsigned shift keeps negative bytes inside the table.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
            ret.append(hexDigits[bytes[i] & 0xf]);
        }
        return ret.toString();
    }

    public static String digestFile(String fileName) {
        InputStream is;
        byte[] buffer = new byte[1024];
        int read = 0;
        try {
            is = new FileInputStream(fileName);
            MessageDigest messagedigest = MessageDigest.getInstance(new RequestKeys().getMd5Algorithm());
            // The loop ends when read returns 0 or -1, and each chunk is fed in with its exact
            // length.
            while ((read = is.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, read);
            }
            is.close();
            return toHex(messagedigest.digest());
        } catch (Throwable ex) {
            System.out.println("error");
            return null;
        }

    }

    public static String digestPath(String strPath) {
        File objFile = new File(strPath);
        return digestFileObject(objFile);
    }

    private static String digestFileObject(File objFile) {
        String strFileMD5 = null;
        // Directories and missing paths skip hashing and return null.
        if (objFile.isFile()) {
            MessageDigest objMD5 = null;
            try {
                objMD5 = MessageDigest.getInstance(new RequestKeys().getMd5Algorithm());
                FileInputStream in = new FileInputStream(objFile);
                byte[] buffer = new byte[1024];
                int iLen = 0;
                while ((iLen = in.read(buffer, 0, 1024)) != -1) {
                    objMD5.update(buffer, 0, iLen);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return strFileMD5;
            }
            // Always 32 lowercase hex digits, leading zeros kept; digestFile gives uppercase.
            strFileMD5 = String.format("%032x", new BigInteger(1, objMD5.digest()));
        }
        return strFileMD5;
    }
}
