package com.sun.mail.imap;

/**
 * Holds a UID validity value and a UID.
 */

public class AppendUID {
    /**
     * Both default to -1, but the only constructor always overwrites them.
     */
    public long uidvalidity = -1, uid = -1;

    public AppendUID(long uidvalidity, long uid) {
	this.uidvalidity = uidvalidity;
	this.uid = uid;
    }
}
