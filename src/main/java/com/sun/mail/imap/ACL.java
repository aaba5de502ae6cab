package com.sun.mail.imap;

/**
 * Access Control item.
 */

public class ACL  implements Cloneable {

    /** the name of the entity to which this rights apply. */
    String name;

    /** the rights */
    Rights rights;

    /**
     * Construct an ACL object.
     * 
     * @param name the entity to which this ACL applies
     */
    public ACL(String name) {
	this.name = name;
	this.rights = new Rights();	// empty rights
    }

    /**
     * Construct an ACL object
     *
     * @param name the user to which this ACL applies
     * @param rights the Rights of the specified user
     */
    public ACL(String name, Rights rights) {
	this.name = name;
	// Stores the caller's Rights without copying, so later changes by the caller show through; a
	// null here makes clone() throw NullPointerException.
	this.rights = rights;
    }

    /**
     * Return the name of the entity (i.e, user) to
     * which this ACL entry applies.
     *
     * @return the user
     */
    public String getName() {
	return name;
    }

    /**
     * Set the rights for this ACL entry.
     *
     * @param rights the Rights for this ACL entry
     */
    public void setRights(Rights rights) {
	// Keeps the caller's object as is; no copy is made.
	this.rights = rights;
    }

    /**
     * Return the rights for the entity to which this ACL entry applies.
     *
     * @return the Rights.
     */
    public Rights getRights() {
	return rights;
    }

    /**
     * Clones this object. The rights are cloned as well, so
     * making subsequent changes to the rights of the clone will
     * have no effect on the original, and vice versa.
     *
     * @return  a clone of this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
	ACL copy = (ACL)super.clone();
	// super.clone() copies only the reference, so replacing it keeps the two entries' rights
	// independent.
	copy.rights = (Rights)rights.clone();
	return copy;
    }
}
