/*
 * Copies an InputStream into an OutputStream through one reused buffer until read returns -1, and
 * returns the byte total. The $default form substitutes an 8192-byte buffer when bit 2 of its mask
 * is set, and sneakyThrow passes any exception out unchanged and unchecked.
 */
package io.streams;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public abstract class ByteStreamsKt {

	/**
	 * Copies this stream to the given output stream, returning the number of bytes copied.
	 */
	public static final long copyTo(InputStream $this$copyTo, OutputStream out, int bufferSize) {
		try {
			Intrinsics.checkNotNullParameter($this$copyTo, "<this>");
			Intrinsics.checkNotNullParameter(out, "out");
			byte[] buffer = new byte[bufferSize];
			long bytesCopied = 0L;
			int bytes = $this$copyTo.read(buffer);
			while (bytes >= 0) {
				out.write(buffer, 0, bytes);
				bytesCopied += bytes;
				bytes = $this$copyTo.read(buffer);
			}
			return bytesCopied;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static long copyTo$default(InputStream inputStream, OutputStream outputStream, int bufferSize, int bufferSize2, Object obj) {
		// When bit 2 is set, the bufferSize passed in is ignored.
		if ((bufferSize2 & 2) != 0) {
			bufferSize = 8192;
		}
		return copyTo(inputStream, outputStream, bufferSize);
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
