/*
 * Wraps a native network handle. Each address query returns a new XHL_HostAddress around the
 * handle the native call gives, and isReachable passes the host's handle along.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNetwork;

public class XHL_Network {
		
	protected XHL_Network(long jnetwork){ this.jnetwork = jnetwork;	}

	/**
	 * Behaves the same as the one-argument form with reload set to false.
	 */
	public static boolean isXhlNicolaudiegroupComReachable(){ return isXhlNicolaudiegroupComReachable(false);	}

	public static boolean isXhlNicolaudiegroupComReachable(boolean reload){ return NativeNetwork.jisXhlNicolaudiegroupComReachable(reload);	}

	/**
	 * This only clears the Java handle and makes no native call, so any later method passes 0 to
	 * the native layer.
	 */
	protected void destroy(){	jnetwork = 0;	}
	
	public XHL_HostAddress getAddress(){ return new XHL_HostAddress(NativeNetwork.jgetAddress(jnetwork));}
	
	public long getCppPtr(){	return jnetwork;}
	
	public String getName(){	return NativeNetwork.jgetName(jnetwork);	}
	
	public XHL_HostAddress getNetworkBordcastAddress(){ return new XHL_HostAddress(NativeNetwork.jgetNetworkBordcastAddress(jnetwork));}
	
	public XHL_HostAddress getNetworkMask(){ return new XHL_HostAddress(NativeNetwork.jgetNetworkMask(jnetwork));}
	
	public XHL_HostAddress getPublicIp(){ return new XHL_HostAddress(NativeNetwork.jgetPublicIp(jnetwork));}
	
	public boolean hasUpnp(){	return NativeNetwork.jhasUpnp(jnetwork);	}	
	
	public boolean isLoopBack(){ return NativeNetwork.jisLoopBack(jnetwork);}
		
	public boolean isReachable(XHL_HostAddress host){ return NativeNetwork.jisReachable(jnetwork, host.getCppPtr());}
	
	protected long jnetwork;
	
	
}
