/*
 * Saves the ArtNetDevice list to an XML file in the settings folder and reads it back. A load
 * reads the whole file into memory, parses it with XmlFileManager and calls
 * ArtNetDevice.fromElement on a new ArtNetDevice for each DEVICE child of a DEVICES root. A save
 * first moves the existing file to a ".bak" sibling, then recreates the main file and writes a
 * fresh DEVICES document through XmlFileManager.save. The loadInProgress and saveInProgress flags
 * turn a second call of the same kind into a no-op until the running one finishes or fails.
 * Results and failures go to every listener from getListeners as onProjectOpened, onDlmLoaded or
 * onError. backupFile is assigned only in onReady.
 */
package app.device2;

import android.util.Log;

import com.gartaro.djapp.DJApplication;

import app.core.ArtNetDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.xml.SettingsParseListener;
import app.xml.XmlFileManager;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.xml.XMLManagerException;

/**
 * Listener registration and getListeners come from AppStorage; each outcome below is sent to every
 * listener in that list.
 */
public final class DeviceFileStore extends AppStorage {

    /**
     * Set when a load of an existing file starts; cleared by the parse callbacks or on any read or
     * parse failure.
     */
    private boolean loadInProgress;
    /**
     * Set on entry to saveDevices and cleared when writeDevices ends or file creation fails.
     */
    private boolean saveInProgress;
    private final  File mainFile;
    private        File backupFile;
    /**
     * Set when loadDevices runs before the main file exists, so that onReady retries the load.
     */
    private       boolean pendingLoad;
    /**
     * When true, onReady writes ArtNetDevice.devices to disk right after setting the backup path.
     */
    private       boolean hasInitialDevices;
    public static final DeviceFileStore.Companion companion  = new DeviceFileStore.Companion(null);
    /**
     * Joined directly to the settings path with no separator inserted, giving settingsPath +
     * "virtualDevice.xml".
     */
    private static final String defaultFileName = "virtualDevice";
    private static final String fileExtension = ".xml";

    /**
     * Has no members; it exists only so the static companion field can be built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Callback body for XmlFileManager.save. It reuses the document handed in when there is one,
     * otherwise a new Document, and replaces its root with a DEVICES element with VERSION 1 and
     * TYPE LIGHTRIDER. Devices whose toElement returns null are skipped. For example, three
     * devices where one yields null produce a root with two children.
     */
    private static final void writeDevices(ArrayList virtualDeviceList, DeviceFileStore store, File tempFile, Document currentDocument, int id) {
        Document document = currentDocument != null ? currentDocument : new Document();
        Element root = new Element("DEVICES");
        root.setAttribute("VERSION", "1");
        root.setAttribute("TYPE", "LIGHTRIDER");
        document.setRootElement(root);

        // The unchecked cast means the list must hold only ArtNetDevice objects, or a
        // ClassCastException is thrown here.
        for (ArtNetDevice device : (ArrayList<ArtNetDevice>) virtualDeviceList) {
            Element device_element = device.toElement();
            if (device_element != null) {
                root.addContent(device_element);
            }
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(tempFile);
            // Pretty format writes indented XML, one element per line.
            XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
            xmlOutputter.output(document, fos);
        } catch (IOException e) {
            // A write failure is reported to listeners as an error and clears the save flag.
            e.printStackTrace();
            for (StorageListener listener : (ArrayList<StorageListener>) store.getListeners()) {
                listener.onError(store, store.mainFile, e);
            }

            store.saveInProgress = false;
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Listeners get mainFile rather than the file that was written; onDlmLoaded is how a
        // finished save is signalled.
        for (StorageListener listener : (ArrayList<StorageListener>) store.getListeners()) {
            listener.onDlmLoaded(store, store.mainFile);
        }

        // Cleared only here, on a write failure and on the branch where the file could not be
        // created. Until then, further saveDevices calls are ignored.
        store.saveInProgress = false;
    }

    /**
     * Static accessors that let the anonymous parse listener in loadDevices read mainFile and
     * clear loadInProgress.
     */
    public static final File access$getMainFile$p(DeviceFileStore store) {
        return store.mainFile;
    }

    public static final void access$setLoadInProgress$p(DeviceFileStore store, boolean loadInProgress) {
        store.loadInProgress = loadInProgress;
    }

    @Override
    protected String getFolderPath() {
        // The folder comes from the application-wide settings path.
        return DJApplication.instance.getSettingsPath();
    }

    @Override
    protected void onReady() {
        // The backup sits next to the main file, for example "virtualDevice.xml" gets
        // "virtualDevice.xml.bak".
        this.backupFile = new File(this.mainFile.getPath() + ".bak");
        if (this.pendingLoad) {
            this.loadDevices();
        }

        if (this.hasInitialDevices) {
            // Saves the shared device list held statically on ArtNetDevice.
            ArrayList devices = ArtNetDevice.devices;
            saveDevices(devices);
        }

    }

    /**
     * A missing file only records pendingLoad, and a load already running makes the call return at
     * once. Otherwise loadInProgress is set, and every exit path either clears it or leaves that
     * to the parse callbacks.
     */
    public final void loadDevices() {
        if (!this.mainFile.exists()) {
            // Load again once the storage is ready.
            this.pendingLoad = true;
        } else if (!this.loadInProgress) {
            this.loadInProgress = true;
            if (this.mainFile.exists()) {
                InputStream is = null;

                try {
                    Log.d("DEBUG_DJ_APP", "Load devices file : " + this.mainFile.getName());
                    is = new FileInputStream(this.mainFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The stream is null only when opening threw FileNotFoundException, for example if
                // the file was removed after the exists check.
                if (is == null) {
                    for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                        listener.onError(this, this.mainFile, new FileManagerException(FileManagerException.FILE_NOT_FOUND));
                    }
                    this.loadInProgress = false;

                } else {
                    // The file is read in 4096-byte chunks. A 10,000-byte file takes reads of
                    // 4096, 4096 and 1808 bytes, then -1 ends the loop.
                    ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();

                    try {
                        byte[] buffer = new byte[4096];
                        int read = is.read(buffer);

                        while(read != -1) {
                            bufferOutputStream.write(buffer, 0, read);
                            read = is.read(buffer);
                        }

                        bufferOutputStream.flush();
                        bufferOutputStream.close();
                        is.close();
                    } catch (IOException e) {
                        // The stream is closed here because the normal close above was skipped;
                        // listeners then get the original IOException.
                        e.printStackTrace();
                        try {
                            is.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }

                        for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                            listener.onError(this, this.mainFile, e);
                        }

                        this.loadInProgress = false;
                        return;
                    }

                    // An empty file reports onProjectOpened at once, but execution still goes on
                    // to parse the empty string, so the parse outcome is reported as well.
                    if (bufferOutputStream.size() == 0) {
                        for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                            listener.onProjectOpened(this, this.mainFile);
                        }
                    }

                    try {
                        XmlFileManager.parse(bufferOutputStream.toString(), new SettingsParseListener() {
                            @Override
                            public boolean onDocumentParsed(Document document, Element element, int id) {
                                // Only a root named DEVICES is read; children with any other name
                                // than DEVICE are ignored.
                                if (element != null && Intrinsics.areEqual(element.getName(), "DEVICES")) {
                                    for (Element virtualDeviceElement : element.getChildren()) {
                                        if (Intrinsics.areEqual(virtualDeviceElement.getName(), "DEVICE")) {
                                            (new ArtNetDevice()).fromElement(virtualDeviceElement);
                                        }
                                    }
                                }

                                return true;
                            }

                            @Override
                            public void onParseCompleted(Document document, Element element, int id) {
                                for (StorageListener listener : (ArrayList<StorageListener>) DeviceFileStore.this.getListeners()) {
                                    listener.onProjectOpened(DeviceFileStore.this, access$getMainFile$p(DeviceFileStore.this));
                                }

                                access$setLoadInProgress$p(DeviceFileStore.this, false);
                            }

                            @Override
                            public void onParseError(XMLManagerException exception, int id) {
                                for (StorageListener listener : (ArrayList<StorageListener>) DeviceFileStore.this.getListeners()) {
                                    listener.onError(DeviceFileStore.this, access$getMainFile$p(DeviceFileStore.this), new XMLManagerException(XMLManagerException.parsingFailed));
                                }

                                access$setLoadInProgress$p(DeviceFileStore.this, false);
                            }
                        }, 0);
                    } catch (XMLManagerException e) {
                        // Covers a parse failure thrown directly by parse instead of reported
                        // through onParseError.
                        for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                            listener.onError(this, this.mainFile, new XMLManagerException(XMLManagerException.parsingFailed));
                        }

                        this.loadInProgress = false;
                    }
                }
            }
        }
    }

    /**
     * Does nothing while a save is running. Each file-system step below reports failure to
     * listeners but does not stop the save. Only the final exists check decides whether XML is
     * written.
     */
    public final void saveDevices(ArrayList virtualDeviceList) {
        if (!this.saveInProgress) {
            this.saveInProgress = true;
            if (this.mainFile.exists()) {
                // Move the current file to the backup before writing a new one.
                if (this.backupFile != null && this.backupFile.exists() && !this.backupFile.delete()) {
                    for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                        listener.onError(this, this.mainFile, new FileManagerException(FileManagerException.FILE_NOT_DELETED));
                    }
                }

                // If the rename fails, the delete step below still removes the main file, so the
                // previous contents are kept only when the rename succeeded.
                if (!this.mainFile.renameTo(this.backupFile)) {
                    for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                        listener.onError(this, this.mainFile, new FileManagerException(FileManagerException.FILE_NOT_DELETED));
                    }
                }

                if (this.mainFile.exists() && !this.mainFile.delete()) {
                    for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                        listener.onError(this, this.mainFile, new FileManagerException(FileManagerException.FILE_NOT_DELETED));
                    }
                }
            }

            try {
                // A failure here is reported but not fatal; the exists check that follows decides
                // what happens next.
                this.mainFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                    listener.onError(this, this.mainFile, new FileManagerException(FileManagerException.FILE_NOT_CREATED));
                }
            }

            if (this.mainFile.exists()) {
                // save is given no starting document; the lambda passes the file and document that
                // save hands back on to writeDevices.
                XmlFileManager.save(this.mainFile, null, (file, document, id) -> writeDevices(virtualDeviceList, this, file, document, id), 0);
            } else {
                for (StorageListener listener : (ArrayList<StorageListener>) this.getListeners()) {
                    listener.onError(this, this.mainFile, new FileManagerException(FileManagerException.FILE_NOT_CREATED));
                }

                // Clears the flag here because writeDevices never runs on this path.
                this.saveInProgress = false;
            }

        }
    }

    // Bit 0 of the mask selects the default devices file.
    public DeviceFileStore(File file, StorageListener listener, int mask, DefaultConstructorMarker marker) {
        // With mask 1 the file argument is ignored and settingsPath + "virtualDevice.xml" is used.
        // With mask 0 the given file is used as it is.
        this((mask & 1) != 0 ? new File(DJApplication.instance.getSettingsPath() + defaultFileName + fileExtension) : file, listener);
    }

    public DeviceFileStore(File mMainFile, StorageListener listener) {
        super(listener);
        this.mainFile = mMainFile;
    }

    public DeviceFileStore(StorageListener listener) {
        // Uses the default devices file in the settings folder.
        this(null, listener, 1, null);
    }
}
