package com.allemex.tsm.model.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>pagenation information</p>
 *
 * <p><b>ItemCount</b><br>전체 데이터 개수</p> 
 * <p><b>Pre</b><br>페이지내비게이션tableau.previousPage</p> 
 * <p><b>Prehas</b><br>0: 이전페이지네비게이션이 없다, 1: 이전페이지네비게이션이 있다.</p> 
 * <p><b>Next</b><br>페이지내비게이션tableau.nextPage</p> 
 * <p><b>Nexthas</b><br>0: 다음페이지네비게이션이 없다, 1: 다음페이지네비게이션이 있다.</p>
 *
 **/
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "", propOrder = {
		"itemCount",
		"pre",
		"prehas",
		"next",
		"nexthas"
} )
@JsonRootName("Pagenation")
public class Pagenation implements Serializable {
	// Fixed serialVersionUID. Changing it makes previously serialized Pagenation instances fail to
	// deserialize.
	private static final long serialVersionUID = -3529667968896559206L;

	@JsonProperty( "ItemCount" )
	protected long itemCount;
	@JsonProperty( "Pre" )
	protected String pre;
	// Prehas and Nexthas are 0/1 flags per the class doc. They are stored as long and any other
	// value is accepted unchanged.
	@JsonProperty( "Prehas" )
	protected long prehas;
	@JsonProperty( "Next" )
	protected String next;
	@JsonProperty( "Nexthas" )
	protected long nexthas;

	/**
	 * Gets the value of the itemCount property.
	 * 
	 */
	public long getItemCount() {
		return itemCount;
	}

	/**
	 * Sets the value of the itemCount property.
	 * 
	 */
	public void setItemCount( long value ) {
		this.itemCount = value;
	}

	/**
	 * Gets the value of the pre property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getPre() {
		return pre;
	}

	/**
	 * Sets the value of the pre property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPre( String value ) {
		this.pre = value;
	}

	/**
	 * Gets the value of the prehas property.
	 * 
	 */
	public long getPrehas() {
		return prehas;
	}

	/**
	 * Sets the value of the prehas property.
	 * 
	 */
	public void setPrehas( long value ) {
		this.prehas = value;
	}

	/**
	 * Gets the value of the next property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getNext() {
		return next;
	}

	/**
	 * Sets the value of the next property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setNext( String value ) {
		this.next = value;
	}

	/**
	 * Gets the value of the nexthas property.
	 * 
	 */
	public long getNexthas() {
		return nexthas;
	}

	/**
	 * Sets the value of the nexthas property.
	 * 
	 */
	public void setNexthas( long value ) {
		this.nexthas = value;
	}

	@Override
	public String toString() {
		return "Pagenation [itemCount=" + itemCount + ", pre=" + pre + ", prehas=" + prehas + ", next=" + next
				+ ", nexthas=" + nexthas + "]";
	}

	// Hashes the same five fields that equals compares. A field added to one method must be added
	// to the other.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the long into 32 bits. For itemCount = 1L<<32, (x ^ x>>>32) is 0x100000001, which
		// casts to 1.
		result = prime * result + (int) (itemCount ^ (itemCount >>> 32));
		result = prime * result + ((next == null) ? 0 : next.hashCode());
		result = prime * result + (int) (nexthas ^ (nexthas >>> 32));
		result = prime * result + ((pre == null) ? 0 : pre.hashCode());
		result = prime * result + (int) (prehas ^ (prehas >>> 32));
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		// Exact class match, so a subclass instance never equals a Pagenation even when all fields
		// match.
		if ( getClass() != obj.getClass() )
			return false;
		Pagenation other = (Pagenation) obj;
		if ( itemCount != other.itemCount )
			return false;
		// Null-tolerant comparison: two null values count as equal.
		if ( next == null ) {
			if ( other.next != null )
				return false;
		} else if ( !next.equals( other.next ) )
			return false;
		if ( nexthas != other.nexthas )
			return false;
		if ( pre == null ) {
			if ( other.pre != null )
				return false;
		} else if ( !pre.equals( other.pre ) )
			return false;
		if ( prehas != other.prehas )
			return false;
		return true;
	}
}
