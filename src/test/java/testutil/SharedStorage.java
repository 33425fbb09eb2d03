/*
 * Maps the documents contract onto real files under one root folder. mount() registers the primary
 * volume and the provider; pick() builds the tree URI the app receives; the app's
 * DocumentsContract calls then reach Documents, which turns each document id "primary:<path>" into
 * a File under root() and back. Nothing is cached: every query, open or delete reads the file
 * system as it is at that moment.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The host's shared storage: the primary volume (the folder that holds the app's Android/ folder) and the
 * system's documents provider of it (com.android.externalstorage.documents), through which the folder picker
 * grants a tree. It answers the documents contract as the system's provider does: documents "primary:<path>",
 * their children, reads, and deletes (a folder with its contents).
 */
public final class SharedStorage {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private SharedStorage() {
    }

    /** The volume's root folder. */
    public static File root() {
        // The root is the part of the path before the first "/Android/"; for example
        // "/x/Android/data/p/files" gives "/x". A path without that segment makes substring throw.
        String files = AppLauncher.app().getExternalFilesDir(null).getPath();
        return new File(files.substring(0, files.indexOf(File.separator + "Android" + File.separator)));
    }

    /** Mounts the primary volume and its documents provider. */
    public static void mount() {
        // The volume is primary, emulated, in state "mounted", and belongs to the user of this
        // process's uid.
        shadowOf(AppLauncher.app().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", root(), "Internal storage", UserHandle.getUserHandleForUid(Process.myUid()),
                        "mounted").setIsPrimary(true).setIsEmulated(true).build());
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        // Lets the read and write grant flags that pick() sets give access to the tree without
        // MANAGE_DOCUMENTS.
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(Documents.class).create(info);
    }

    /** The folder picker's answer when the user picks this folder of the volume. */
    public static Intent pick(String path) {
        // The path is relative to root(): "Music" becomes the tree document id "primary:Music",
        // which Documents.file() maps back to root()/Music.
        return new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static final class Documents extends ContentProvider {
        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            // Everything after the first colon is the path: "primary:Music/a.mp3" gives
            // root()/Music/a.mp3, and "primary:" gives the root itself.
            return new File(root(), id.substring(id.indexOf(':') + 1));
        }

        private static void row(MatrixCursor cursor, String[] projection, File file) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    case Document.COLUMN_DOCUMENT_ID:
                        // Directory URIs end in "/", so the slash is stripped: root()/Music/
                        // relativizes to "Music/" and yields "primary:Music", matching the ids
                        // that file() reads.
                        row.add("primary:" + root().toURI().relativize(file.toURI()).getPath().replaceAll("/$", ""));
                        break;
                    case Document.COLUMN_DISPLAY_NAME:
                        row.add(file.getName());
                        break;
                    case Document.COLUMN_MIME_TYPE:
                        row.add(file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
                        break;
                    default:
                        // Columns not handled here, such as size or flags, get null so every row
                        // has one value per projected column.
                        row.add(null);
                }
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = file(uri);
            // Child-document URIs end in "children"; any other URI is a single document, and a
            // missing file gives an empty cursor rather than an error.
            if (!"children".equals(uri.getLastPathSegment())) {
                if (file.exists()) row(cursor, projection, file);
            } else if (file.isDirectory()) {
                for (File child : file.listFiles()) row(cursor, projection, child);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only document deletion is handled; other methods fall through to ContentProvider's
            // default.
            if (!DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) return super.call(method, arg, extras);
            File file = file(extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class));
            delete(file);
            // If anything is left after the recursive delete, the failure surfaces to the caller
            // as an exception.
            if (file.exists()) throw new IllegalStateException("Failed to delete " + file);
            return new Bundle();
        }

        private static void delete(File file) {
            File[] children = file.listFiles();
            // Children go first because File.delete fails on a non-empty folder; for a plain file
            // listFiles returns null and only the file is removed.
            if (children != null) for (File child : children) delete(child);
            file.delete();
        }

        @Override
        public String getType(Uri uri) {
            // The MIME type is given only through the query's COLUMN_MIME_TYPE.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Plain content inserts, deletes and updates are not part of this provider; deletion
            // goes through call().
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
