package com.sun.mail.imap;

import com.sun.mail.iap.Literal;
import com.sun.mail.util.CRLFOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.Message;
import javax.mail.MessagingException;

class MessageLiteral implements Literal {
    int size = -1;
    Message message;
    byte[] data;

    /**
     * Construct the literal
     *
     * @param	maxsize		the maximum size
     */
    public MessageLiteral(Message message, int maxsize)
				throws MessagingException, IOException {
	this.message = message;

	// count bytes and copy into data
	ByteLimitOutputStream os = new ByteLimitOutputStream(maxsize);
	OutputStream bos = new CRLFOutputStream(os);
	message.writeTo(bos);
	bos.flush();
	// size counts every byte even past maxsize, while data is null in that case, so writeTo
	// serializes the message again.
	size = os.getCount();
	data = os.getBuf();
    }

    /**
     * Return the size of this literal.
     *
     */
    @Override
    public int size() {
	return size;
    }

    /**
     * Write this literal.
     *
     * @param	os	Stream to which we write the literal data
     */
    @Override
    public void writeTo(OutputStream os) throws IOException {
	try {
	    // data already passed through CRLFOutputStream in the constructor, so its first size bytes
	    // go out unchanged.
	    if (data != null)
		os.write(data, 0, size); // no CRLFOutputStream needed
	    else {
		OutputStream bos = new CRLFOutputStream(os);
		message.writeTo(bos);
	    }
	} catch (MessagingException mex) {
	    // writeTo is declared to throw only IOException, so the MessagingException is wrapped into
	    // one.
	    IOException ioex =
		new IOException("MessagingException while appending message: "+
				mex);
	    throw ioex;
	}
    }
}
