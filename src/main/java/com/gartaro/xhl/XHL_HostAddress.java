/*
 * Wraps a native host address held as a long handle. The address is built from four bytes, from a
 * packed IPv4 int, or from a handle returned by a native name lookup. Each query and setter passes
 * the handle to NativeHostAddress, and getCppPtr exposes it to other wrappers such as XHL_Network.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeHostAddress;

import java.util.ArrayList;
import java.util.List;

public class XHL_HostAddress {
			
	public XHL_HostAddress(byte ip0, byte ip1, byte ip2, byte ip3){	jhostAdress = NativeHostAddress.jXHL_HostAddress1(ip0, ip1, ip2, ip3);}
	
	public XHL_HostAddress(int ipv4){	jhostAdress = NativeHostAddress.jXHL_HostAddress2(ipv4);	}
	
	/**
	 * This constructor is package-private and adopts an existing native handle instead of creating
	 * one, which the lookup methods need.
	 */
	XHL_HostAddress(long jhostAdress){	this.jhostAdress = jhostAdress;	}
		
	public static XHL_HostAddress getHostByName(String hostname){ return new XHL_HostAddress(NativeHostAddress.jgetHostByName(hostname)); }
	
	/**
	 * Wraps each handle from the native lookup in its own object and keeps the native order; an
	 * empty native list gives an empty result.
	 */
	public static ArrayList<XHL_HostAddress> getHostsByName(String hostname){
		ArrayList<XHL_HostAddress> ret = new ArrayList<XHL_HostAddress>();
		List<Long> jretIpList = NativeHostAddress.jgetHostsByName(hostname);
		for(Long jaddress: jretIpList)
			ret.add(new XHL_HostAddress(jaddress));
		return ret;
	}
	
	public void assignFrom(byte ip0, byte ip1, byte ip2, byte ip3){ NativeHostAddress.jassignFrom1(jhostAdress, ip0, ip1, ip2, ip3);}
	public void assignFrom(int ipV4){ NativeHostAddress.jassignFrom2(jhostAdress, ipV4);}
	public long getCppPtr(){ return jhostAdress;}
	public int getPort(){ return NativeHostAddress.jgetPort(jhostAdress);}
	public boolean isIpv4(){ return NativeHostAddress.jisIpv4(jhostAdress);}
	public boolean isIpv6(){ return NativeHostAddress.jisIpv6(jhostAdress);}
	public boolean isLoopbackAddress(){ return NativeHostAddress.jisLoopbackAddress(jhostAdress);}
	public boolean isValid(){ return NativeHostAddress.jisValid(jhostAdress);}
	public void setPort(int port){NativeHostAddress.jsetPort(jhostAdress, port);}
	public int toIPv4Address(){return NativeHostAddress.jtoIPv4Address(jhostAdress);}
	public String toString(){ return NativeHostAddress.jtoString(jhostAdress);} 
		
	private long jhostAdress;
	
	
}
