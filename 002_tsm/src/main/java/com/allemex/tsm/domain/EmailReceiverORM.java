/*
 * Stores one recipient of an EmailORM in ssm_email_receiver. This side owns the foreign key, so
 * setEmail must be called for the row to link to its parent.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_email_receiver")
public class EmailReceiverORM {
    @Id
    @GeneratedValue
    private long id;
    
    private String address;

    /**
     * This mapping requires neither address nor userGuid.
     */
    private String userGuid;
    
    /**
     * A long, not a boolean; its values are set by callers.
     */
    private long isCc;
    
    @ManyToOne
    private EmailORM email;

	public long getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public long getIsCc() {
		return isCc;
	}

	public EmailORM getEmail() {
		return email;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public void setIsCc(long isCc) {
		this.isCc = isCc;
	}

	public void setEmail(EmailORM email) {
		this.email = email;
	}
}
