package com.sun.mail.imap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class ImapPiecesTest {

	@Test
	public void messageLiteralHoldsTheCrLfFormUpToItsLimit() throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setSubject("hi");
		message.setText("one\ntwo\n");
		MessageLiteral literal = new MessageLiteral(message, 100000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		literal.writeTo(out);
		String text = out.toString("US-ASCII");
		assertNotNull(literal.data);
		assertEquals(literal.size(), out.size());
		assertTrue(text, text.endsWith("\r\n\r\none\r\ntwo\r\n"));
		assertFalse(text.replace("\r\n", "").contains("\n"));

		MessageLiteral small = new MessageLiteral(message, 10);
		assertNull(small.data);
		assertEquals(literal.size(), small.size());
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		small.writeTo(again);
		assertArrayEquals(out.toByteArray(), again.toByteArray());
	}

	@Test
	public void byteLimitOutputStreamGrowsThenDropsItsBufferPastTheLimit() throws Exception {
		byte[] data = new byte[40000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		ByteLimitOutputStream unlimited = new ByteLimitOutputStream(-1);
		for (int i = 0; i < 8193; i++) {
			unlimited.write(data[i]);
		}
		assertEquals(16384, unlimited.getBuf().length);
		unlimited.write(data, 8193, data.length - 8193);
		assertEquals(40000, unlimited.getBuf().length);
		assertArrayEquals(data, Arrays.copyOf(unlimited.getBuf(), unlimited.getCount()));

		ByteLimitOutputStream limited = new ByteLimitOutputStream(3);
		limited.write(1);
		limited.write(new byte[] { 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, Arrays.copyOf(limited.getBuf(), limited.getCount()));
		limited.write(4);
		assertNull(limited.getBuf());
		limited.write(data, 0, 5);
		assertEquals(9, limited.getCount());
		assertThrows(IndexOutOfBoundsException.class, () -> limited.write(new byte[2], 1, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> limited.write(new byte[2], -1, 1));
	}

	@Test
	public void aclCloneKeepsItsRightsApart() throws Exception {
		ACL acl = new ACL("anne", new Rights("lr"));
		ACL copy = (ACL) acl.clone();
		copy.getRights().add(Rights.Right.WRITE);
		assertEquals("anne", copy.getName());
		assertTrue(copy.getRights().contains(Rights.Right.LOOKUP));
		assertTrue(copy.getRights().contains(Rights.Right.WRITE));
		assertFalse(acl.getRights().contains(Rights.Right.WRITE));
	}
}
