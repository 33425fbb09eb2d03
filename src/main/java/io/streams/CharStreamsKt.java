/*
 * Copies a Reader into a Writer in buffer-sized chunks until read returns -1 and counts the
 * characters, using the same default-buffer and rethrow scheme as the byte version. readText
 * gathers a whole Reader into a StringWriter through that copy.
 */
package io.streams;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import kotlin.jvm.internal.Intrinsics;

public abstract class CharStreamsKt {

	/**
	 * Copies this reader to the given writer, returning the number of characters copied.
	 */
	public static final long copyTo(Reader $this$copyTo, Writer out, int bufferSize) {
		try {
			Intrinsics.checkNotNullParameter($this$copyTo, "<this>");
			Intrinsics.checkNotNullParameter(out, "out");
	        char[] buffer = new char[bufferSize];
	        long charsCopied = 0;
	        for (int chars = $this$copyTo.read(buffer);
	             chars >= 0;
	             chars = $this$copyTo.read(buffer)) {
	            out.write(buffer, 0, chars);
	            charsCopied += chars;
	        }
	        return charsCopied;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static long copyTo$default(Reader reader, Writer writer, int bufferSize, int bufferSize2, Object obj) {
		// readText passes mask 2 and size 0, so it always gets an 8192-char buffer.
		if ((bufferSize2 & 2) != 0) {
			bufferSize = 8192;
		}
		return copyTo(reader, writer, bufferSize);
	}

	/**
     * Reads this stream completely as a string.
     */
    public static final String readText(Reader $this$readText) {
        Intrinsics.checkNotNullParameter($this$readText, "<this>");
        StringWriter buffer = new StringWriter();
        CharStreamsKt.copyTo$default($this$readText, buffer, 0, 2, null);
        String string = buffer.toString();
        Intrinsics.checkNotNullExpressionValue(string, "buffer.toString()");
        return string;
    }

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable is thrown as is, and the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
