/*
 * Packs a directory tree into a zip file and extracts zip archives into a folder. zipDirectory
 * collects the regular files through listFilesRecursive and names each entry with relativePath.
 * Extraction starts at extractArchive, which makes sure the destination ends with a separator,
 * then hands over to unzipFile. unzipFile checks every entry with checkInside before writing it
 * and uses prepareEntryFile to create the parent directories. Within one call, a single buffer of
 * BUFFER_SIZE bytes is reused for every copy.
 */
package ad.phone580.cn.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	public static final int BUFFER_SIZE = 1024;
	public static final String EMPTY_BASE = "";
	public static final String EMPTY_PARENT = "";

	/**
	 * Entries are created only for regular files, so empty directories are not stored. The file
	 * list is taken before the output stream creates filePath, so a target inside folderPath is
	 * not zipped into itself unless it already existed. If a copy fails, the zip is still closed
	 * and a partial archive is left behind.
	 */
	public static void zipDirectory(String folderPath, String filePath) throws Exception {
		List<File> fileList = listFilesRecursive(new File(folderPath));
		ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(filePath));
		try {
			byte[] data = new byte[BUFFER_SIZE];
			for (int i = 0; i < fileList.size(); i++) {

				File file = fileList.get(i);
				ZipEntry zipEntry = new ZipEntry(relativePath(folderPath, file));
				// The declared size has to match the bytes actually written. If the file changes
				// length during the copy, ZipOutputStream throws when the entry is closed.
				zipEntry.setSize(file.length());
				zipEntry.setTime(file.lastModified());
				zipOutputStream.putNextEntry(zipEntry);
				InputStream cin = new BufferedInputStream(new FileInputStream(file));
				try {
					int count;
					while ((count = cin.read(data, 0, BUFFER_SIZE)) != -1) {
						zipOutputStream.write(data, 0, count);
					}
				} finally {
					cin.close();
				}
			}
		} finally {
			zipOutputStream.close();
		}
	}

	/**
	 * Builds the entry name by prefixing parent directory names, joined with "/", until it reaches
	 * the base. For example, base "out" and file "out/a/b.txt" give "a/b.txt". The comparison uses
	 * File.equals, so the base must be spelled the way listFiles produced the paths.
	 */
	private static String relativePath(String base, File file) {
		File baseFile = new File(base);
		String relative = file.getName();
		File parentFile = file.getParentFile();
		while (parentFile != null && !parentFile.equals(baseFile)) {
			relative = parentFile.getName() + "/" + relative;
			parentFile = parentFile.getParentFile();
		}
		return relative;
	}

	/**
	 * Walks the tree depth-first and returns only the regular files. If a directory cannot be
	 * listed, listFiles returns null and the loop throws a NullPointerException.
	 */
	private static List<File> listFilesRecursive(File file) {
		List<File> fileList = new ArrayList<File>();
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				fileList.add(files[i]);
			}
			if (files[i].isDirectory()) {
				fileList.addAll(listFilesRecursive(files[i]));
			}
		}
		return fileList;
	}

	/**
	 * Expects folderPath to end with a separator, which extractArchive guarantees. Directory
	 * entries are resolved by plain string concatenation, while file entries use the two-argument
	 * File constructor.
	 */
	public static void unzipFile(String filePath, String folderPath) throws Exception {
		ZipFile zipFile = new ZipFile(filePath);
		try {
			Enumeration<? extends ZipEntry> items = zipFile.entries();
			byte[] data = new byte[BUFFER_SIZE];

			while (items.hasMoreElements()) {
				ZipEntry currEntry = items.nextElement();

				if (currEntry.isDirectory()) {
					File extractDir = new File(folderPath + currEntry.getName());
					// The containment check runs before mkdirs, so an entry name such as "../x/"
					// is rejected before any directory is created.
					checkInside(folderPath, extractDir);
					extractDir.mkdirs();
				} else {
					// The check has to come first, because prepareEntryFile creates the missing
					// parent directories on disk.
					checkInside(folderPath, new File(folderPath, currEntry.getName()));
					File currFile = prepareEntryFile(folderPath, currEntry.getName());
					BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(currFile));
					try {
						BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(currEntry));
						int count;
						while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
							dest.write(data, 0, count);
						}
						is.close();
					} finally {
						dest.close();
					}
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. Adding the trailing
	 * separator stops a sibling such as "/out2/f" from passing a prefix test against "/out". An
	 * entry that resolves to the folder itself also fails.
	 */
	private static void checkInside(String folderPath, File file) throws IOException {
		String folder = new File(folderPath).getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(folder)) {
			throw new IOException("entry outside " + folder + ": " + file);
		}
	}

	/**
	 * Splits on "/", the zip entry separator, and joins every segment except the last under
	 * folderPath. It creates that directory if missing and returns the File for the last segment
	 * without creating it. For example, "a/b/c.txt" under "out" creates out/a/b and returns
	 * out/a/b/c.txt. A name of "/" splits into zero segments, so the folder itself is returned.
	 */
	public static File prepareEntryFile(String folderPath, String filePath) {
		String subPath[] = filePath.split("/");
		File file = new File(folderPath);
		if (subPath.length >= 1) {
			for (int i = 0; i < subPath.length - 1; i++) {
				file = new File(file, subPath[i]);
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(file, subPath[subPath.length - 1]);
		}
		return file;
	}

	/**
	 * The type is the text after the last dot, or the whole path when there is no dot. Only a
	 * lowercase "zip" is accepted; for instance "x.ZIP" is rejected with an exception. An empty
	 * destinationFolder makes charAt(-1) throw a StringIndexOutOfBoundsException.
	 */
	public static void extractArchive(String archivePath, String destinationFolder) throws Exception {
		if (destinationFolder.charAt(destinationFolder.length() - 1) != '/'
				&& destinationFolder.charAt(destinationFolder.length() - 1) != '\\') {
			destinationFolder += File.separator;
		}
		String type = archivePath.substring(archivePath.lastIndexOf(".") + 1);
		if (type.equals("zip")) {
			unzipFile(archivePath, destinationFolder);
		} else {
			throw new Exception("只支持zip和rar格式的压缩包！");
		}
	}

}
