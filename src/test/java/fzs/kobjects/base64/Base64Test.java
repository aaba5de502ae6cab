package fzs.kobjects.base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesAndDecodesWithPadding() {
		assertEquals("TWFu", Base64.encode("Man".getBytes()));
		assertEquals("TWE=", Base64.encode("Ma".getBytes()));
		assertEquals("TQ==", Base64.encode("M".getBytes()));
		assertEquals("", Base64.encode(new byte[0]));
		assertEquals(">TWFu", Base64.encode("xMany".getBytes(), 1, 3, new StringBuffer(">")).toString());
		assertArrayEquals("Ma".getBytes(), Base64.decode("TWE="));
		assertArrayEquals("M".getBytes(), Base64.decode(" TQ==\n"));
		assertThrows(RuntimeException.class, () -> Base64.decode("TW*u"));
	}

	@Test
	public void breaksLinesWithCrLfAfterSixtyCharacters() {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 37);
		}
		String text = Base64.encode(data);
		assertEquals(java.util.Base64.getMimeEncoder(60, "\r\n".getBytes()).encodeToString(data), text);
		assertEquals(60, text.indexOf("\r\n"));
		assertArrayEquals(data, Base64.decode(text));
		// 45 bytes fill exactly one line, which still ends with the break
		assertEquals(62, Base64.encode(new byte[45]).length());
	}
}
