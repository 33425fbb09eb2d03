/*
 * Copies everything left in an input stream into the file at path, creating or truncating it
 * through FileOutputStream with an 8192-byte buffer. Only the output stream is closed, on success
 * and on failure; the caller keeps and closes the input stream.
 */
package app.device3;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public abstract class StreamToFileKt
{
    public static final void copyToFile( InputStream stream, String path )
            throws FileNotFoundException {
        Intrinsics.checkNotNullParameter( stream, "<this>" );
        Intrinsics.checkNotNullParameter( path, "path" );
        File file = new File( path );
        OutputStream os = new FileOutputStream( file );

        try {
            ByteStreamsKt.copyTo( stream, os, 8192 );
        } catch ( Throwable e ) {
            try {
                throw e;
            } finally {
                // closeFinally with the caught throwable closes the file and attaches any close
                // failure as suppressed, so the copy error is the one rethrown.
                CloseableKt.closeFinally( os, e );
            }
        }

        CloseableKt.closeFinally( os, ( Throwable ) null  );
    }
}
