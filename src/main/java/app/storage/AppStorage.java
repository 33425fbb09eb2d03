package app.storage;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the Context it was constructed with.
 */
public final class AppStorage
{
    private final Context mContext;
    private static final Object lock = new Object();
    public static final Companion companion = new Companion(null);

    public AppStorage( Context mContext )
    {
        // A null context fails here with an exception, so mContext is never null afterwards.
        Intrinsics.checkNotNullParameter( mContext, "mContext" );

        this.mContext = mContext;
    }

    public final void flush()
    {

    }


    public final void write( byte[] data )
    {
        // data must not be null; a null array throws before anything else runs.
        Intrinsics.checkNotNullParameter( data, "data" );

    }

    public static final class Companion
    {
        private Companion()
        {

        }

        public Companion( DefaultConstructorMarker marker )
        {
            this();
        }
    }
}
