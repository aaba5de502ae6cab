/*
 * Checks that ZipUtil.zipDirectory stores files under paths relative to the source folder and that
 * unzipFile rebuilds the same tree byte for byte. It also checks that extractArchive unpacks a zip
 * into a folder it creates, throws IOException for an entry that would land outside the target,
 * and refuses a .rar without creating the target.
 */
package ad.phone580.cn.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(File root, String path, String text) throws Exception {
		File file = new File(root, path);
		// mkdirs lets nested paths such as sub/deeper/c.txt be written in one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void zipDirectoryThenUnzipFileGiveBackTheTree() throws Exception {
		File src = folder.newFolder("src");
		write(src, "a.txt", "top");
		write(src, "sub/b.txt", "middle");
		write(src, "sub/deeper/c.txt", "bottom");
		File zip = new File(folder.getRoot(), "tree.zip");
		ZipUtil.zipDirectory(src.getPath(), zip.getPath());

		try (ZipFile read = new ZipFile(zip)) {
			List<String> names = Collections.list(read.entries()).stream().map(e -> e.getName()).sorted()
					.collect(Collectors.toList());
			// Exactly three relative names means the archive has no entries for the folders
			// themselves and no source-folder prefix.
			assertEquals(List.of("a.txt", "sub/b.txt", "sub/deeper/c.txt"), names);
		}
		File out = folder.newFolder("out");
		// The target is passed with a trailing slash here, while extractArchive below is given the
		// plain path.
		ZipUtil.unzipFile(zip.getPath(), out.getPath() + "/");
		for (String path : new String[] { "a.txt", "sub/b.txt", "sub/deeper/c.txt" }) {
			assertArrayEquals(path, Files.readAllBytes(new File(src, path).toPath()),
					Files.readAllBytes(new File(out, path).toPath()));
		}
	}

	@Test
	public void extractArchiveTakesOnlyZips() throws Exception {
		File src = folder.newFolder("src");
		write(src, "sub/b.txt", "middle");
		File zip = new File(folder.getRoot(), "one.zip");
		ZipUtil.zipDirectory(src.getPath(), zip.getPath());
		File out = new File(folder.getRoot(), "out");
		// out does not exist yet; extractArchive creates it along with sub/.
		ZipUtil.extractArchive(zip.getPath(), out.getPath());
		assertEquals("middle", new String(Files.readAllBytes(new File(out, "sub/b.txt").toPath()), "UTF-8"));

		File up = new File(folder.getRoot(), "up.zip");
		try (ZipOutputStream zip2 = new ZipOutputStream(new FileOutputStream(up))) {
			// The entry name's ../ prefix points one level above the target folder, into the
			// temporary root.
			zip2.putNextEntry(new ZipEntry("../outside.txt"));
			zip2.write(1);
		}
		try {
			ZipUtil.extractArchive(up.getPath(), out.getPath());
			fail("an entry was written outside the folder");
		} catch (IOException expected) {
			// Nothing may be written before the IOException, so no outside.txt may appear in the
			// root.
			assertFalse(new File(folder.getRoot(), "outside.txt").exists());
		}

		File rar = write(folder.getRoot(), "one.rar", "not a zip");
		File other = new File(folder.getRoot(), "other");
		try {
			// Any exception counts here, as long as the target folder is not created.
			ZipUtil.extractArchive(rar.getPath(), other.getPath());
			fail("a .rar was extracted");
		} catch (Exception expected) {
			assertFalse(other.exists());
		}
	}
}
