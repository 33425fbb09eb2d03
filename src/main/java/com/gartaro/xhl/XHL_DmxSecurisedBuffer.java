/*
 * Wraps a native DMX buffer held as a long handle. Every constructor stores the handle that a
 * native factory returns, and each method passes that handle with its arguments to
 * NativeDmxSecurisedBuffer. Buffers work with each other by passing their handles through
 * getCppPtr. The native buffer is released by deleteSecuredBuffer or by finalize.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDmxSecurisedBuffer;

public class XHL_DmxSecurisedBuffer {
	
	public XHL_DmxSecurisedBuffer(){	jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer2();}
	public XHL_DmxSecurisedBuffer(int size) {	jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer1(size);	}
	public XHL_DmxSecurisedBuffer(XHL_DmxSecurisedBuffer other) {	jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer3(other.getCppPtr());	}
	public XHL_DmxSecurisedBuffer(long buffer, int size) {	jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer4(buffer, size);	}

	public void copyBuffer(int[] buffer){ NativeDmxSecurisedBuffer.jcopyBuffer(jdmxSecurisedBuffer, buffer); }	
	/**
	 * Unlike the other copy methods, this native call takes the external buffer first and the
	 * wrapped handle second.
	 */
	public void copyFrom(long buffer, int size){ NativeDmxSecurisedBuffer.jcopyFrom1(buffer, jdmxSecurisedBuffer, size); }
	public void copyFrom(int size, long buffer, int othersize){ NativeDmxSecurisedBuffer.jcopyFrom2(jdmxSecurisedBuffer, size, buffer, othersize);}
	public void copyFrom(XHL_DmxSecurisedBuffer other){ NativeDmxSecurisedBuffer.jcopyFrom3(jdmxSecurisedBuffer, other.getCppPtr());}	
	public void copyTo(long buffer, int size){ NativeDmxSecurisedBuffer.jcopyTo1(jdmxSecurisedBuffer, buffer, size); }
	public void copyTo(int size, long buffer, int othersize){ NativeDmxSecurisedBuffer.jcopyTo2(jdmxSecurisedBuffer, size, buffer, othersize);}
	/**
	 * Because the handle is set to zero here, a later finalize passes 0 to the native delete
	 * instead of the handle that was just released.
	 */
	public void deleteSecuredBuffer(){	NativeDmxSecurisedBuffer.jDeleteDmxSecurisedBuffer(jdmxSecurisedBuffer); jdmxSecurisedBuffer = 0;}
	@Override
	public void finalize(){	NativeDmxSecurisedBuffer.jDeleteDmxSecurisedBuffer(jdmxSecurisedBuffer); }
	public long getCppPtr(){	return jdmxSecurisedBuffer; }
	public int getSize(){ return (int)NativeDmxSecurisedBuffer.jgetSize(jdmxSecurisedBuffer);}
	/**
	 * The channel is passed through without a range check, and the native result is cast to int.
	 */
	public int getValue(int channel){ return (int)NativeDmxSecurisedBuffer.jgetValue(jdmxSecurisedBuffer, channel);}
	public boolean isEqual(XHL_DmxSecurisedBuffer buffer, short tollerance){ return NativeDmxSecurisedBuffer.jisEqual(jdmxSecurisedBuffer, buffer.getCppPtr(), tollerance); }
	public void setSize(int size){ NativeDmxSecurisedBuffer.jsetSize(jdmxSecurisedBuffer, size); }
	public void setValue(int channel, int value){ NativeDmxSecurisedBuffer.jsetValue(jdmxSecurisedBuffer, channel, value); }
	
	/**
	 * This field is package-private, so other classes in the package can read the native handle
	 * directly.
	 */
	long jdmxSecurisedBuffer;
}
