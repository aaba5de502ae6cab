/*
 * Checks that DesUtil encryption round-trips both a string and a 5000-byte file when the same two
 * 8-character arguments are given to encrypt and decrypt. It also checks that a third argument
 * shorter than a DES key makes encryption throw.
 */
package ad.phone580.cn.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidKeyException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stringsAndFilesComeBackThroughDes() throws Exception {
		String sealed = DesUtil.cryptString(DesUtil.ENCRYPT_MODE, "灯 on", "12345678", "abcdefgh");
		// This only shows that the output differs from the input; the exact ciphertext is not
		// pinned.
		assertNotEquals("灯 on", sealed);
		assertEquals("灯 on", DesUtil.cryptString(DesUtil.DECRYPT_MODE, sealed, "12345678", "abcdefgh"));
		// A five-character third argument is shorter than the eight bytes a DES key needs, so key
		// setup throws InvalidKeyException.
		assertThrows(InvalidKeyException.class, () -> DesUtil.cryptString(DesUtil.ENCRYPT_MODE, "x", "short", "abcdefgh"));

		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		File plain = folder.newFile("plain");
		File enc = new File(folder.getRoot(), "enc");
		File dec = new File(folder.getRoot(), "dec");
		Files.write(plain.toPath(), data);
		DesUtil.cryptFile(DesUtil.ENCRYPT_MODE, plain, enc, "12345678", "abcdefgh");
		// 5000 bytes is exactly 625 blocks of 8, and the expected 5008 bytes means one whole extra
		// block of padding is added even when the input already fills its last block.
		assertEquals(5008, enc.length());
		DesUtil.cryptFile(DesUtil.DECRYPT_MODE, enc, dec, "12345678", "abcdefgh");
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
	}
}
