/*
 * Holds a native input stream handle, either adopted as given or created from an
 * XHL_StreamBuffer's handle.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeIStream;

public class XHL_IStream {
	
	
	public XHL_IStream(long jiStream)			{	this.jiStream = jiStream;		}
	public XHL_IStream(XHL_StreamBuffer buffer)	{	this.jiStream = NativeIStream.jIStream(buffer.getCppPtr());	}
	
	public long getCppPtr(){return jiStream;}
	
	private long jiStream;
}
