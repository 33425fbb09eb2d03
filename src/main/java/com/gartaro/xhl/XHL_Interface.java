/*
 * Wraps a native interface handle, forwards name queries to the native layer, and maps the native
 * integer type code onto the InterfaceType enum.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeInterface;

@SuppressWarnings("unused")
public class XHL_Interface {
	
	public XHL_Interface(long jinterface){	this.jinterface = jinterface;	}
	
	public long getCppPtr(){	return jinterface;	}
	
	public String getInterfaceName(){	return jgetInterfaceName(jinterface);	}
	
	/**
	 * Scans the enum for a constant whose value equals the native code, asking the native layer
	 * again on every step. A code of 2 returns XHL_IT_ArtNet, while a code with no constant, such
	 * as 23, returns null.
	 */
	public InterfaceType getInterfaceType(){	
		for(int i = 0; i< InterfaceType.values().length; i++)
			if(InterfaceType.values()[i].getValue() == jgetInterfaceType(jinterface))
				return InterfaceType.values()[i];
		return null;		
	}
	
	/**
	 * The codes are not contiguous: 23 to 26 have no constant, and -1 marks an unknown interface.
	 */
	public enum InterfaceType{
		XHL_IT_Unknow(-1),
	    XHL_IT_USB(0),
	    XHL_IT_Ethernet(1),
	    XHL_IT_ArtNet(2),
	    XHL_IT_DmxIo(3),
	    XHL_IT_IoPort(4),
	    XHL_IT_DmxComputedStandAlone(5),
	    XHL_IT_DmxSampledStandAlone(6),
	    
	    XHL_IT_Infrared(7),
	    XHL_IT_RTC(8),
	    XHL_IT_Ilda(9),
	    XHL_IT_FirmwareManagement(10),
	    XHL_IT_Bootloader(11),
	    XHL_IT_SelfTest(12),
	    XHL_IT_Dongle(13),
	    XHL_IT_RemoteControl(14),
	    XHL_IT_DasSettings(15), 
	    XHL_IT_FileManager(16),
	    XHL_IT_TimeCode(17),
	    XHL_IT_VirtualArtNet(18),
	    XHL_IT_Sushi(19),
	    XHL_IT_DongleSoftware(20),
	    XHL_IT_Bus(21),
	    XHL_IT_Wifi(22),
	    XHL_IT_Nsa(27);	
	    
	    private final int value;
	    private InterfaceType(int value) {this.value = value;}
	    public int getValue(){return value;}
	}
		
	// The library's two JNI entry points of this class, answered by its Java native layer.
	private final static String jgetInterfaceName(long jinterface){	return NativeInterface.jgetInterfaceName(jinterface);	}
	private final static int jgetInterfaceType(long jinterface){	return NativeInterface.jgetInterfaceType(jinterface);	}
	/**
	 * This field is protected, so subclasses can read the handle directly.
	 */
	protected long jinterface;
	
}
