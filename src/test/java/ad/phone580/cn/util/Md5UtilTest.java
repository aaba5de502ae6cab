/*
 * Pins the digest formats. md5String and FileMd5.digestPath give lower-case hex, md5File and
 * FileMd5.digestFile give upper-case, and checkMd5 compares case-sensitively. md5File and
 * digestPath give null for a missing file, and digestPath also gives null for a directory.
 */
package ad.phone580.cn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Md5UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stringDigestsAreLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5String("abc"));
		// The empty string still yields a full 32-digit digest rather than being treated as an
		// error.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5String(""));
		assertTrue(Md5Util.checkMd5("abc", "900150983cd24fb0d6963f7d28e17f72"));
		// An upper-case expected value fails, so callers of checkMd5 must pass lower-case hex.
		assertFalse(Md5Util.checkMd5("abc", "900150983CD24FB0D6963F7D28E17F72"));
	}

	@Test
	public void fileDigestsTakeTheirOwnCaseAndMissingFilesGiveNull() throws Exception {
		File a = folder.newFile("a.txt");
		Files.write(a.toPath(), "a".getBytes("US-ASCII"));
		// md5("a") = 0cc175b9c0f1b6a831c399e269772661
		assertEquals("0CC175B9C0F1B6A831C399E269772661", Md5Util.md5File(a.getPath()));
		assertEquals("0CC175B9C0F1B6A831C399E269772661", FileMd5.digestFile(a.getPath()));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", FileMd5.digestPath(a.getPath()));

		String missing = new File(folder.getRoot(), "none").getPath();
		assertNull(Md5Util.md5File(missing));
		assertNull(FileMd5.digestPath(missing));
		// A directory cannot be read as a file, so digestPath gives null for it as well.
		assertNull(FileMd5.digestPath(folder.getRoot().getPath()));
	}
}
