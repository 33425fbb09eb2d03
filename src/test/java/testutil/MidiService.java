package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * STAND-IN for the host's part of MIDI, which Robolectric lacks: Android's MIDI service (the "midi" system service
 * that MidiManager talks to) with one USB MIDI controller plugged in (one input and one output port). The app's own
 * MidiManager, MidiDevice and ports run unchanged on top of it. As the real service hands the app a socket per port,
 * this one hands out a named pipe for the controller's output port (the port's reader thread reads the controller's
 * messages from it, packed as the framework packs them: type byte, MIDI bytes, 8-byte timestamp) and a file for the
 * controller's input port (what the app sends, read back with {@link #received()}).
 */
public final class MidiService extends IMidiManager.Default {
    private final MidiDeviceInfo controller;
    private final File folder;
    private final List<IMidiDeviceListener> listeners = new ArrayList<>();
    private RandomAccessFile toApp;
    private FileInputStream toAppPending;
    private File fromApp;
    private FileOutputStream fromAppPort;

    private MidiService(File folder) {
        this.folder = folder;
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, "MIDI controller");
        controller = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 1, 1, 1, new String[]{"in"}, new String[]{"out"}, properties,
                false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
    }

    /** The device has the MIDI feature and this service runs, the controller plugged in; call before the app starts. */
    public static MidiService install() throws IOException {
        shadowOf(AppLauncher.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        MidiService service = new MidiService(Files.createTempDirectory("midi").toFile());
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, service);
        return service;
    }

    @Override
    public MidiDeviceInfo[] getDevices() {
        return new MidiDeviceInfo[]{controller};
    }

    @Override
    public MidiDeviceInfo[] getDevicesForTransport(int transport) {
        return getDevices();
    }

    @Override
    public void registerListener(IBinder clientToken, IMidiDeviceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void openDevice(IBinder clientToken, MidiDeviceInfo device, IMidiDeviceOpenCallback callback) throws RemoteException {
        callback.onDeviceOpened(device.equals(controller) ? new Server() : null, new Binder());
    }

    /** The controller's side of the ports. */
    private final class Server extends IMidiDeviceServer.Default {
        @Override
        public FileDescriptor openInputPort(IBinder token, int port) {
            try {
                fromApp = new File(folder, "in" + port);
                fromAppPort = new FileOutputStream(fromApp);
                return fromAppPort.getFD();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public FileDescriptor openOutputPort(IBinder token, int port) {
            try {
                File pipe = new File(folder, "out" + port);
                if (new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor() != 0) return null;
                toApp = new RandomAccessFile(pipe, "rw");
                toAppPending = new FileInputStream(toApp.getFD());
                return toApp.getFD();
            } catch (IOException | InterruptedException e) {
                return null;
            }
        }

        @Override
        public MidiDeviceInfo getDeviceInfo() {
            return controller;
        }
    }

    /** The controller sends a message (status byte with the channel, two data bytes) and the port's reader takes it. */
    public void play(int status, int data1, int data2) throws IOException, InterruptedException {
        byte[] packet = new byte[12];
        packet[0] = 1;
        packet[1] = (byte) status;
        packet[2] = (byte) data1;
        packet[3] = (byte) data2;
        toApp.write(packet);
        // one packet per read, as on the service's packet socket: the next waits until the reader took this one
        while (toAppPending.available() > 0) Thread.sleep(1);
    }

    /** Whether the app opened the controller's ports. */
    public boolean opened() {
        return toApp != null && fromAppPort != null;
    }

    /** The messages the app sent to the controller so far, each as "status data1 data2" (hex status). */
    public List<String> received() {
        List<String> messages = new ArrayList<>();
        byte[] bytes;
        try {
            bytes = fromApp != null ? Files.readAllBytes(fromApp.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; i + 12 <= bytes.length; i += 12) {
            messages.add(String.format("%02X %d %d", bytes[i + 1] & 0xff, bytes[i + 2], bytes[i + 3]));
        }
        return messages;
    }
}
