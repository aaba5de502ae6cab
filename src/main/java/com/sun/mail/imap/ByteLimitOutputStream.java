package com.sun.mail.imap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A ByteLimitOutputStream is an OutputStream which saves
 * written bytes up to some limit.  If the number of bytes
 * exceeds the limit, Output goes only to the byte counters
 * and not to the bulk storage area.
 *
 */
class ByteLimitOutputStream extends OutputStream {
    int count = 0;
    byte buf[] = new byte[8192];
    int limit;

    /**
     * Construct a ByteLimitOutputStream.
     *
     * A ByteLimitOutputStream is an output stream that stores
     * all output, up to the specified <code>limit</code>
     * bytes, in the array specified in the <code>buf</code>
     * instance variable.   If a negative limit is given, then
     * the output stream will buffer all data with no limit.
     *
     * @param	limit	the number of bytes to limit the output to, or -1
     */
    public ByteLimitOutputStream(int limit) {
	this.limit = limit;
    }

    /**
     * Writes the specified byte to this output stream.
     *
     * @param      b   the <code>byte</code>.
     */
    /*
     * In the worst case we use two buffers.  First
     * we save all the output in our buffer.  When we reach
     * the byte limit, we discard our buffer so that output
     * is no longer saved anywhere.
     */
    @Override
    public void write(int b) {
	int newcount = count + 1;
	if (buf != null) {
	    // Once the limit is passed the buffer is dropped for good. Because buf stays null, later
	    // writes only advance count. A negative limit never drops it.
	    if (newcount > limit && limit >= 0) {
		buf = null;
	    } else {
		if (newcount > buf.length) {
		    // Doubles capacity, or grows straight to newcount when one write needs more, so
		    // repeated small writes copy in amortized linear time.
		    byte newbuf[] = new byte[Math.max(buf.length << 1,
							newcount)];
		    System.arraycopy(buf, 0, newbuf, 0, count);
		    buf = newbuf;
		    buf[count] = (byte)b;
		} else
		    buf[count] = (byte)b;
	    }
	}
	// count keeps growing after buf is dropped, so it reports the full size even when nothing is
	// stored.
	count = newcount;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array 
     * starting at offset <code>off</code> to this output stream. 
     *
     * @param   b     the data.
     * @param   off   the start offset in the data.
     * @param   len   the number of bytes to write.
     */
    @Override
    public void write(byte b[], int off, int len) {
	// The (off + len) < 0 test catches int overflow when off + len wraps past Integer.MAX_VALUE.
	if ((off < 0) || (off > b.length) || (len < 0) ||
		    ((off + len) > b.length) || ((off + len) < 0)) {
	    throw new IndexOutOfBoundsException();
	} else if (len == 0) {
	    return;
	}
	int newcount = count + len;
	if (buf != null) {
	    if (newcount > limit && limit >= 0) {
		buf = null;
	    } else {
		if (newcount > buf.length) {
		    byte newbuf[] = new byte[Math.max(buf.length << 1,
							newcount)];
		    System.arraycopy(buf, 0, newbuf, 0, count);
		    buf = newbuf;
		    System.arraycopy(b, off, buf, count, len);
		} else
		    System.arraycopy(b, off, buf, count, len);
	    }
	}
	count = newcount;
    }

    /**
     * Writes all bytes of the specified array to this output stream,
     * as if by calling <code>write(b, 0, b.length)</code>.
     *
     * @param      b   the data.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public void write(byte b[]) throws IOException {
	write(b, 0, b.length);
    }

    /**
     * Returns the number of bytes written so far.
     *
     * @return  the value of the <code>count</code> field, which
     *		represents the number of bytes that have been
     *		written to this data structure.
     */
    public int getCount() {
	return count;
    }

    /**
     * Returns the live array, not a copy. It may be longer than getCount(), and is null once the
     * limit was exceeded.
     */
    public byte[] getBuf() {
	return buf;
    }
}
