/*
 * Describes the fixed binary layout of one auto-scan datagram. JavaStruct packs and unpacks its
 * fields in their order values. The listener thread decodes each request into it and fills in a
 * fresh one for each reply. With 4-byte ints the layout is 4 + 18 + 16×3 + 4 + 16×2 + 4 + 4 = 114
 * bytes, which is the size of the listener's receive buffer.
 */
package com.allemex.tsm.service.system;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

@SuppressWarnings("deprecation")
@StructClass
public class AutoScanPacket implements Serializable{
	
	/**
	 * Read by the listener only after a four-byte swap, which compares it with 0x1000; replies set
	 * 0x1000 directly before little-endian packing.
	 */
	@StructField(order = 0)
    int UnitType;
    
	 /**
	  * Holds the MAC as text: six bytes formatted as colon-separated hex take 17 characters,
	  * leaving one zero byte.
	  */
	 @StructField(
			 order = 1
	)
	byte[] MacAddress = new byte[18];
	
	/**
	 * Dotted IPv4 text of at most 15 characters, so at least one trailing zero byte remains.
	 */
	@StructField(
			order = 2
	)
	public byte[] Address = new byte[16];
	
	@StructField(
			order = 3
	)
	byte[] Gateway = new byte[16];
	
	@StructField(
			order = 4
	)
	byte[] SubNet = new byte[16];
	
	@StructField(order = 5)
	public int Port;
	
	@StructField(
			order = 6
	)
	byte[] ParentUuid = new byte[16];
	
	@StructField(
			order = 7
	)
	byte[] Uuid = new byte[16];
	
	@StructField(order = 8)
	int Reserved1;
	
	@StructField(order = 9)
	int Reserved2;

	public int getUnitType() {
		return UnitType;
	}

	public byte[] getMacAddress() {
		return MacAddress;
	}

	public byte[] getAddress() {
		return Address;
	}

	public byte[] getGateway() {
		return Gateway;
	}
	
	public byte[] getSubNet() {
		return SubNet;
	}
	
	public int getPort() {
		return Port;
	}
	
	public byte[] getParentUuid() {
		return ParentUuid;
	}
	
	public byte[] getUuid() {
		return Uuid;
	}
	
	public int getReserved1() {
		return Reserved1;
	}
	
	public int getReserved2() {
		return Reserved2;
	}

	public void setUnitType(int UnitType) {
		 this.UnitType = UnitType;
	}

	public void setMacAddress(byte[] MacAddress) {
		 this.MacAddress = MacAddress;
	}

	public void setAddress(byte[] Address) {
		 this.Address = Address;
	}

	public void setGateway(byte[] Gateway) {
		 this.Gateway = Gateway;
	}

	public void setSubNet(byte[] SubNet) {
		 this.SubNet = SubNet;
	}

	public void setPort(int Port) {
		 this.Port = Port;
	}

	public void setParentUuid(byte[] ParentUuid) {
		 this.ParentUuid = ParentUuid;
	}

	public void setUuid(byte[] Uuid) {
		 this.Uuid = Uuid;
	}

	public void setReserved1(int Reserved1) {
		 this.Reserved1 = Reserved1;
	}

	public void setReserved2(int Reserved2) {
		 this.Reserved2 = Reserved2;
	}
}
