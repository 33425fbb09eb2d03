package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.gartaro.djapp.DJApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the Context it was constructed with. While "Send over UDP" is on in the settings, each frame
 * written goes as one UDP datagram to the settings' address, on UDP_PORT.
 */
public final class AppStorage
{
    /** The port the frames are sent to; the settings give the address only. */
    public static final int UDP_PORT = 6455;
    private final Context mContext;
    private final SharedPreferences preferences;
    private static final Object lock = new Object();
    private DatagramSocket socket;
    // The address text of the settings that target was looked up from; target stays null when it
    // names no host.
    private String host;
    private InetAddress target;
    public static final Companion companion = new Companion(null);

    public AppStorage( Context mContext )
    {
        // A null context fails here with an exception, so mContext is never null afterwards.
        Intrinsics.checkNotNullParameter( mContext, "mContext" );

        this.mContext = mContext;
        this.preferences = PreferenceManager.getDefaultSharedPreferences( mContext );
    }

    /**
     * Drops the socket and the address looked up, so the next frame takes up the current settings.
     */
    public final void flush()
    {
        synchronized ( lock )
        {
            if ( socket != null )
            {
                socket.close();
            }
            socket = null;
            host = null;
            target = null;
        }
    }


    public final void write( byte[] data )
    {
        // data must not be null; a null array throws before anything else runs.
        Intrinsics.checkNotNullParameter( data, "data" );
        if ( !preferences.getBoolean( DJApplication.activatedPrefKey, DJApplication.udpSectionActivated ) )
        {
            return;
        }
        String address = preferences.getString( DJApplication.setIpPrefKey, DJApplication.setIpDefault );
        synchronized ( lock )
        {
            try
            {
                // A new address is looked up once; one that names no host is logged once and sends nothing.
                if ( !address.equals( host ) )
                {
                    host = address;
                    target = null;
                    target = InetAddress.getByName( address );
                }
                if ( target == null )
                {
                    return;
                }
                if ( socket == null )
                {
                    socket = new DatagramSocket();
                }
                socket.send( new DatagramPacket( data, data.length, target, UDP_PORT ) );
            }
            catch ( IOException e )
            {
                Log.e( "AppStorage", "Sending the frame to " + address + " failed", e );
            }
        }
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
