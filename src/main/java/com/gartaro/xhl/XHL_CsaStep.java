/*
 * Wraps a native step object held as a long handle, and each method forwards that handle to a
 * static native call in NativeCsaStep. A step is built around an existing handle or from an
 * XHL_CsaShow, then read, changed, or serialized through an XHL_ByteArray.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeCsaStep;

public class XHL_CsaStep
{
	/**
	 * The only Java-side state; it is set only by the constructors.
	 */
	private long jcsaStep;

	/**
	 * Adopts a handle the caller already holds, without checking it.
	 */
	public XHL_CsaStep(long jcsaStep)
	{
		this.jcsaStep = jcsaStep;
	}

	public XHL_CsaStep(XHL_CsaShow csaShow)
	{
		// Dereferences csaShow, so it must be non-null.
		jcsaStep = NativeCsaStep.jCsaStep(csaShow.getCppPtr());
	}

	public boolean exportToByteArray(XHL_ByteArray bytes, XHL_Type.Endianness endianness)
	{
		// Passes the enum's numeric value, not the enum itself.
		return NativeCsaStep.jexportToByteArray(jcsaStep, bytes.getCppPtr(), endianness.getValue());
	}

	public int getChannelsCount()
	{
		// The cast drops bits beyond int range, as in the other int-cast getters.
		return (int)NativeCsaStep.jgetChannelsCount(jcsaStep);
	}

	public long getCppPtr()
	{
		return jcsaStep;
	}

	public int getDuration()
	{
		return (int)NativeCsaStep.jgetDuration(jcsaStep);
	}

	public int getDurationInTick()
	{
		return (int)NativeCsaStep.jgetDurationInTick(jcsaStep);
	}

	public int getFadeTick()
	{
		return NativeCsaStep.jgetFadeTick(jcsaStep);
	}

	public int getFadeTime()
	{
		return (int)NativeCsaStep.jgetFadeTime(jcsaStep);
	}

	public int getMemorySize()
	{
		return (int)NativeCsaStep.jgetMemorySize(jcsaStep);
	}

	public short getValue(int channelIndex)
	{
		return NativeCsaStep.jgetValue(jcsaStep, channelIndex);
	}

	public short getValueAtTick(int channelIndex, int tick)
	{
		return NativeCsaStep.jgetValueAtTick1(jcsaStep, channelIndex, tick);
	}

	public short getValueAtTick(int channelIndex, int tick, short defaultValue)
	{
		// Differs from the two-argument form only by sending defaultValue to a separate native
		// entry point.
		return NativeCsaStep.jgetValueAtTick2(jcsaStep, channelIndex, tick, defaultValue);
	}

	public int getWaitTick()
	{
		return NativeCsaStep.jgetWaitTick(jcsaStep);
	}

	public int getWaitTime()
	{
		return (int)NativeCsaStep.jgetWaitTime(jcsaStep);
	}

	public boolean loadFromByteArray(XHL_ByteArray bytes, XHL_Type.Endianness endianness, int version)
	{
		return NativeCsaStep.jloadFromByteArray(
			jcsaStep, bytes.getCppPtr(), endianness.getValue(), version);
	}

	public void setChannelsCount(int count)
	{
		NativeCsaStep.jsetChannelsCount(jcsaStep, count);
	}

	public void setFadeTick(int fadeTick)
	{
		NativeCsaStep.jsetFadeTick(jcsaStep, fadeTick);
	}

	public void setFadeTime(int milli)
	{
		NativeCsaStep.jsetFadeTime(jcsaStep, milli);
	}

	public void setValue(int idx, short value)
	{
		NativeCsaStep.jsetValue(jcsaStep, idx, value);
	}

	public void setWaitTick(int waitTick)
	{
		NativeCsaStep.jsetWaitTick(jcsaStep, waitTick);
	}

	public void setWaitTime(int milli)
	{
		NativeCsaStep.jsetWaitTime(jcsaStep, milli);
	}
};
