/*
 * Moves project and settings files from an older storage folder into this app's external files
 * area, once per install. startImport checks a preference flag. On API 29 and above it shows a
 * confirmation dialog, then a permission dialog, then a document-tree picker; the host activity
 * must forward the picker's result to onActivityResult. Older versions read the folder straight
 * through java.io.File. Both routes feed moveDirectory, which walks the source through the
 * FileEntry abstraction and copies matching files into projectDir or settingsDir. Declining,
 * skipping and completing all set the flag and call the listener.
 */
package app.device3;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.gartaro.djapp.DJApplication;
import com.gartaro.mydmxgo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class OldFileImporter {

  public static final OldFileImporter.Companion Companion = new OldFileImporter.Companion();

  private final Activity activity;
  /**
   * Invoked with no arguments when the import completes, is declined or skipped, or was already
   * done.
   */
  private final Function0 importListener;
  /**
   * Storage-relative path of the old folder, read from DJApplication.logTag.
   * requestDirectoryPermission and onActivityResult read that same static field directly.
   */
  private final String oldAppDirectory;
  /**
   * Both targets are relative to external storage as built by buildAppDirectoryPath, for example
   * Android/data/<package>/files/<dirName>.
   */
  private final OldFileImporter.LocalFileEntry projectDir;
  private final OldFileImporter.LocalFileEntry settingsDir;

  public OldFileImporter( Activity activity, Function0 onImportFinishedListener ) {
    this.activity = activity;
    this.importListener = onImportFinishedListener;
    this.oldAppDirectory = DJApplication.logTag;
    String projectsDirName = DJApplication.projectsDirName;
    String projectsPath = buildAppDirectoryPath( projectsDirName );
    this.projectDir = new OldFileImporter.LocalFileEntry( projectsPath );
    String settingsDirName = DJApplication.settingsDirName;
    String settingsPath = buildAppDirectoryPath( settingsDirName );
    this.settingsDir = new OldFileImporter.LocalFileEntry( settingsPath );
  }

  /**
   * Confirming moves on to the permission dialog. Declining ends the import as if it had been
   * done.
   */
  private static final void onImportConfirmed( OldFileImporter importer, DialogInterface dialog, int which ) {
    importer.requestDirectoryPermission( R.string.file_import_title, R.string.file_import_permissions_directory_message, R.string.mobileappkit_OK );
  }

  private static final void onImportDeclined( OldFileImporter importer, DialogInterface dialog, int which ) {
    importer.cancelImport();
  }

  /**
   * Opens the system folder picker. If no storage manager, primary volume or picker intent is
   * available, the lambda never runs and the flow stops here.
   */
  private static final void onPermissionConfirmed( OldFileImporter importer, String directoryName, DialogInterface dialog, int which ) {
    importer.openDocumentTree( directoryName, ( intentArg, uriArg ) -> {
      Intent intent = ( Intent )intentArg;
      Uri uri = ( Uri )uriArg;
      Log.i( "OldFileImporter", "Launching file chooser for : " + uri );
      // 37 is the request code checked in onActivityResult
      OldFileImporter.getActivity( importer ).startActivityForResult( intent, 37 );
      return Unit.INSTANCE;
    } );
  }

  private static final void onPermissionSkipped( OldFileImporter importer, DialogInterface dialog, int which ) {
    importer.cancelImport();
  }

  /**
   * Static bridges that let the inner entry classes reach private members of the importer.
   */
  public static final String resolveSdcardPath( OldFileImporter importer, String relativePath ) {
    return importer.buildSdcardPath( relativePath );
  }

  public static final Activity getActivity( OldFileImporter importer ) {
    return importer.activity;
  }

  public static final String getRelativePath( OldFileImporter importer, String path ) {
    return importer.toRelativePath( path );
  }

  /**
   * Rebuilds the app's external files path relative to storage. For
   * /storage/emulated/0/Android/data/p/files and dirName X it returns Android/data/p/files/X. If
   * the path has no Android/ segment, substringAfter returns it whole, and it is appended after
   * Android/.
   */
  private final String buildAppDirectoryPath( String dirName ) {
    StringBuilder builder = new StringBuilder();
    File externalFilesDir = this.activity.getExternalFilesDir( ( String )null );
    String appFilesPath;
    if ( externalFilesDir != null ) {
      String separator = File.separator;
      String path = externalFilesDir.getPath();
      appFilesPath = "Android" + separator + StringsKt.substringAfter( path, "Android" + separator, path );
      if ( appFilesPath != null ) {
        return builder.append( appFilesPath ).append( File.separator ).append( dirName ).toString();
      }
    }

    // When there is no external files dir, a fixed package folder is used instead.
    String separator = File.separator;
    appFilesPath = "Android" + separator + "data" + separator + "com.example.stagecontrol" + separator + "files";
    return builder.append( appFilesPath ).append( File.separator ).append( dirName ).toString();
  }

  /**
   * Returns whatever onIntentReady returns, or null when any lookup fails.
   * createOpenDocumentTreeIntent needs API 29, and every dialog path that reaches this method has
   * already checked for that level.
   */
  private final Object openDocumentTree( String directoryName, Function2 onIntentReady ) {
    Object systemService = this.activity.getSystemService( "storage" );
    Object result = null;
    StorageManager storageManager;
    if ( systemService instanceof StorageManager ) {
      storageManager = ( StorageManager )systemService;
    } else {
      storageManager = null;
    }

    if ( storageManager != null ) {
      StorageVolume primaryVolume = storageManager.getPrimaryStorageVolume();
      if ( primaryVolume != null ) {
        Intent intent = primaryVolume.createOpenDocumentTreeIntent();
        if ( intent != null ) {
          Log.i( "OldFileImporter", "Got intent for : " + intent.getParcelableExtra( "android.provider.extra.INITIAL_URI" ) );
          // Replaces the starting location supplied by the volume intent with the old folder's
          // tree URI.
          Uri initialUri = this.buildTreeUri( directoryName );
          intent.putExtra( "android.provider.extra.INITIAL_URI", initialUri );
          // read and write URI permission grants
          intent.addFlags( 1 );
          intent.addFlags( 2 );
          result = onIntentReady.invoke( intent, initialUri );
        }
      }
    }

    return result;
  }

  /**
   * Turns a file path or tree URI path back into a storage-relative path. It checks, in order, for
   * the primary storage prefix, an Android/ segment, a colon, and finally the last separator. For
   * example, /storage/emulated/0/A/B gives A/B, /x/Android/data/p gives Android/data/p,
   * /tree/primary:Old gives Old, /a/b gives b, and null gives an empty string.
   */
  private final String toRelativePath( String path ) {
    String relativePath;
    if ( path == null ) {
      relativePath = "";
    } else if ( StringsKt.startsWith( path, "/storage/emulated/0/", false ) ) {
      relativePath = StringsKt.substringAfter( path, "/storage/emulated/0/", path );
    } else {
      String separator = File.separator;
      if ( StringsKt.contains( path, "Android" + separator, false ) ) {
        relativePath = "Android" + separator + StringsKt.substringAfter( path, "Android" + separator, path );
      } else if ( StringsKt.contains( path, ":", false ) ) {
        relativePath = StringsKt.substringAfterLast( path, ":", path );
      } else {
        relativePath = StringsKt.substringAfterLast( path, separator, path );
      }
    }
    return relativePath;
  }

  /**
   * Inverse of toRelativePath for local files. It prefixes the part of the external files path
   * before Android/, such as /storage/emulated/0/, or /sdcard when that dir is unavailable.
   */
  private final String buildSdcardPath( String relativePath ) {
    StringBuilder builder = new StringBuilder();
    File externalFilesDir = this.activity.getExternalFilesDir( ( String )null );
    String path;
    String storageRoot;
    if ( externalFilesDir == null || ( path = externalFilesDir.getPath() ) == null
        || ( storageRoot = StringsKt.substringBefore( path, "Android" + File.separator, path ) ) == null ) {
      storageRoot = File.separator + "sdcard";
    }
    return builder.append( storageRoot ).append( File.separator ).append( relativePath ).toString();
  }

  private final SharedPreferences getPreferences() {
    // Private preference file that holds the import-done flag.
    return this.activity.getSharedPreferences( "OldFileImporterPrefs", 0 );
  }

  private final boolean isImportPerformed() {
    SharedPreferences preferences = this.getPreferences();
    boolean performed;
    if ( preferences != null ) {
      performed = preferences.getBoolean( "importHasBeenPerformed", false );
    } else {
      performed = false;
    }

    return performed;
  }

  private final void logUri( Uri uri ) {
    Log.i( "OldFileImporter", "  host            : " + uri.getHost() );
    Log.i( "OldFileImporter", "  authority       : " + uri.getAuthority() );
    Log.i( "OldFileImporter", "  scheme          : " + uri.getScheme() );
    Log.i( "OldFileImporter", "  path            : " + uri.getPath() );
    Log.i( "OldFileImporter", "  lastPathSegment : " + uri.getLastPathSegment() );
  }

  private final void logMove( String action, OldFileImporter.FileEntry source, OldFileImporter.FileEntry target, Exception exception ) {
    String message = action + " : " + source + " -> " + target;
    if ( exception != null ) {
      Log.i( "OldFileImporter", message, exception );
    } else {
      Log.i( "OldFileImporter", message );
    }
  }

  /**
   * Copies the wanted files of source into target and deletes each source file it copied. At depth
   * 0, a child folder named Settings is handled recursively with settingsDir as target. At depth 1
   * every subfolder is ignored, so recursion never goes deeper. Only names ending in .dlm, .bak or
   * .xml are copied, case-sensitively; all other files stay. The target must be a LocalFileEntry,
   * because createDirectory and openOutputStream throw for DocumentFileEntry.
   */
  private final void moveDirectory( int depth, OldFileImporter.FileEntry source, OldFileImporter.FileEntry target ) {
    this.logMove( "Move directory", source, target, ( Exception )null );
    // mkdirs creates missing parents, so the target chain need not exist beforehand.
    target.createDirectory();
    Iterator iterator = ( ( Iterable )source.listChildren() ).iterator();

    while ( iterator.hasNext() ) {
      OldFileImporter.FileEntry child = ( OldFileImporter.FileEntry )iterator.next();
      Log.i( "OldFileImporter", "Found : " + child );
      if ( child.isDirectory() ) {
        // only the top-level "Settings" folder is imported, into the settings directory
        if ( depth == 0 && Objects.equals( child.getName(), "Settings" ) ) {
          if ( target.getChild( child.getName() ) != null ) {
            this.moveDirectory( depth + 1, child, this.settingsDir );
          }
        } else {
          Log.i( "OldFileImporter", "Ignoring : " + child.getName() );
        }
      } else {
        String name = child.getName();
        Log.i( "OldFileImporter", "Source file : " + name );
        if ( !StringsKt.endsWith( name, ".dlm", false ) &&
             !StringsKt.endsWith( name, ".bak", false ) &&
             !StringsKt.endsWith( name, ".xml", false ) ) {
          if ( !Objects.equals( name, "." ) && !Objects.equals( name, ".." ) ) {
            Log.i( "OldFileImporter", "Ignoring : " + name );
          } else {
            Log.i( "OldFileImporter", "Ignoring : " + name );
          }
        } else {
          // For a local target this names the destination even if it does not exist yet;
          // FileOutputStream then creates or truncates it.
          OldFileImporter.FileEntry targetChild = target.getChild( name );
          if ( targetChild != null ) {
            this.logMove( "Moving", child, targetChild, ( Exception )null );
            try {
              child.copyTo( targetChild );
            } catch ( Exception exception ) {
              this.logMove( "Error moving", child, targetChild, exception );
            }
          }
        }
      }
    }

    // The source is only removed once empty, so any ignored child keeps it.
    if ( source.listChildren().isEmpty() ) source.delete();
  }

  /**
   * Declining counts as done, so startImport will not ask again on later launches.
   */
  private final void cancelImport() {
    Log.i( "OldFileImporter", "Cancelling import" );
    markImportPerformed();
    this.notifyFinished();
  }

  private final void notifyFinished() {
    this.importListener.invoke();
  }

  /**
   * Path for versions below 29: reads the old folder directly through java.io.File, with no
   * picker.
   */
  private final void importFromLegacyDir() {
    String sourceAppDirectoryRelativePath = this.oldAppDirectory;
    this.moveDirectory( 0, new OldFileImporter.LocalFileEntry( sourceAppDirectoryRelativePath ), this.projectDir );
    markImportPerformed();
    notifyFinished();
  }

  private final void importFromDocument( DocumentFileEntry sourceDirectory ) {
    this.moveDirectory( 0, sourceDirectory, this.projectDir );
    this.markImportPerformed();
    this.notifyFinished();
  }

  /**
   * Returns Unit when the flag was queued for writing, and null if any step returned null; callers
   * ignore the result.
   */
  private final Unit markImportPerformed() {
    SharedPreferences preferences = this.getPreferences();
    if ( preferences != null ) {
      SharedPreferences.Editor editor = preferences.edit();
      if ( editor != null ) {
        SharedPreferences.Editor updatedEditor = editor.putBoolean( "importHasBeenPerformed", true );
        if ( updatedEditor != null ) {
          updatedEditor.apply();
          return Unit.INSTANCE;
        }
      }
    }

    return null;
  }

  /**
   * Shows a non-cancelable dialog that names the old folder through the message's format argument.
   * onActivityResult reuses the same dialog with a different message and button after a wrong or
   * missing folder.
   */
  private final void requestDirectoryPermission( int titleRes, int messageRes, int positiveButtonRes ) {
    String directoryName = DJApplication.logTag;
    Log.i( "OldFileImporter", "Request directory tree permissions for " + directoryName );
    String message = this.activity.getString( messageRes, new Object[]{ directoryName } );
    OldFileImporter importer = this;
    ( new AlertDialog.Builder( this.activity ) ).setTitle( titleRes ).setMessage( ( CharSequence )message ).setCancelable( false )
        .setPositiveButton( positiveButtonRes, ( dialog, which ) -> onPermissionConfirmed( importer, directoryName, dialog, which ) )
        .setNegativeButton( R.string.mobileappkit_Skip, ( dialog, which ) -> onPermissionSkipped( importer, dialog, which ) ).show();
  }

  /**
   * Builds the external storage provider tree URI, replacing each separator with /children/. For
   * example, A/B becomes tree/primary:A/children/B.
   */
  private final Uri buildTreeUri( String directoryName ) {
    String separator = File.separator;
    Uri uri = Uri.parse( "content://com.android.externalstorage.documents/tree/primary:"
          + StringsKt.replace( directoryName, separator, "/children/", false ) );
    return uri;
  }

  /**
   * The host activity must forward its results here. Only request 37 on API 29 and above is
   * handled. A resultCode of -1 with a tree URI whose path maps to the expected folder starts the
   * copy; for example, /tree/primary:Old maps to Old and is accepted only if the expected folder
   * is Old. A cancel (0), a missing URI or a different folder falls through to the retry dialog.
   */
  public final void onActivityResult( int requestCode, int resultCode, Intent data ) {
    if ( requestCode == 37 && Build.VERSION.SDK_INT >= 29 ) {
      if ( resultCode != -1 ) {
        if ( resultCode == 0 ) {
          Log.i( "OldFileImporter", "Permission cancelled" );
        }
      } else if ( data != null ) {
        Uri uri = data.getData();
        if ( uri != null ) {
          Log.i( "OldFileImporter", "Got permission for : " + uri );
          logUri( uri );
          String path = uri.getPath();
          String relativePath = toRelativePath( path );
          String expectedDirectory = DJApplication.logTag;
          Log.i( "OldFileImporter",
                "Expecting permission for '" + expectedDirectory + "', got permission for '" + path + "' (" + relativePath + ")" );
          if ( Objects.equals( relativePath, expectedDirectory ) ) {
            Log.i( "OldFileImporter", "Successfully got expected permission" );
            DocumentFile appDocumentFile = DocumentFile.fromTreeUri( this.activity, uri );
            if ( appDocumentFile != null ) {
              importFromDocument( new DocumentFileEntry( appDocumentFile ) );
            } else {
              Log.e( "OldFileImporter", "Unable to get document file from " + uri );
            }
            // Returns on both outcomes, so the retry dialog is shown only when the folder did not
            // match.
            return;
          }
        }
      }
      // no usable directory was granted, ask again
      requestDirectoryPermission( R.string.file_import_title, R.string.file_import_permissions_no_directory_message,
            R.string.mobileappkit_Retry );
    }
  }

  /**
   * Entry point; call it once the activity can show dialogs. When the flag is already set, the
   * listener fires at once without setting anything.
   */
  public final void startImport() {
    if ( this.isImportPerformed() ) {
      Log.i( "OldFileImporter", "Import has already been performed - do nothing" );
      this.notifyFinished();
    } else {
      Log.i( "OldFileImporter", "Starting file import" );
      if ( Build.VERSION.SDK_INT >= 29 ) {
        OldFileImporter importer = this;
        ( new AlertDialog.Builder( this.activity ) ).setTitle( R.string.file_import_title ).setMessage( R.string.file_import_message ).setCancelable( false )
            .setPositiveButton( R.string.mobileappkit_Yes, ( dialog, which ) -> onImportConfirmed( importer, dialog, which ) )
            .setNegativeButton( R.string.mobileappkit_No, ( dialog, which ) -> onImportDeclined( importer, dialog, which ) ).show();
      } else {
        this.importFromLegacyDir();
      }
    }
  }

  /**
   * Common view over java.io.File and SAF DocumentFile items, so moveDirectory can walk either
   * kind of source the same way.
   */
  public abstract class FileEntry {
    public abstract boolean exists();

    public abstract String getName();

    public abstract boolean isDirectory();

    public abstract FileEntry getChild( String name );

    public abstract List listChildren();

    public abstract InputStream openInputStream() throws FileNotFoundException;

    public abstract OutputStream openOutputStream() throws FileNotFoundException;

    public abstract boolean delete();

    public abstract void createDirectory();

    /**
     * Streams this item's bytes into targetItem through an 8 KB buffer and closes both streams
     * even on failure. It deletes this item only if the target exists afterwards; a copy exception
     * propagates before that check.
     */
    public final void copyTo( FileEntry targetItem ) throws IOException {
      Log.i( "OldFileImporter", "Copying : " + this + " -> " + targetItem );
      InputStream input = this.openInputStream();
      if ( input != null ) {
        try {
          OutputStream output = targetItem.openOutputStream();
          try {
            ByteStreamsKt.copyTo( input, output, 8192 );
          } finally {
            output.close();
          }
        } finally {
          input.close();
        }
      }

      if ( targetItem.exists() ) {
        this.delete();
      } else {
        Log.e( "OldFileImporter", "Failed to copy : " + this + " -> " + targetItem );
      }
    }

    public final int logDeletion() {
      return Log.i( "OldFileImporter", "Deleting : " + this );
    }

    // true once the item no longer exists
    public final boolean tryDelete() {
      if ( this.exists() ) {
        Log.i( "OldFileImporter", "Failed to delete " + this );
        return false;
      } else {
        return true;
      }
    }
  }

  public final class LocalFileEntry extends FileEntry {
    private final File file;

    /**
     * Takes a storage-relative path and resolves it to an absolute one through buildSdcardPath.
     */
    public LocalFileEntry( String storageRelativePath ) {
      this.file = new File( OldFileImporter.resolveSdcardPath( OldFileImporter.this, storageRelativePath ) );
    }

    public LocalFileEntry( File file ) {
      this.file = file;
    }

    @Override
    public boolean delete() {
      logDeletion();
      this.file.delete();
      return tryDelete();
    }

    @Override
    public void createDirectory() {
      if ( !this.file.exists() ) {
        Log.i( "OldFileImporter", "Creating target directory" );
        this.file.mkdirs();
      }
    }

    @Override
    public boolean exists() {
      return this.file.exists();
    }

    @Override
    public String getName() {
      return this.file.getName();
    }

    @Override
    public boolean isDirectory() {
      return this.file.isDirectory();
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
      return new FileInputStream( this.file );
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
      return new FileOutputStream( this.file );
    }

    @Override
    public LocalFileEntry getChild( String name ) {
      // Converts this file's absolute path back to a relative one and appends the name, so the
      // child resolves under the same storage root.
      return new LocalFileEntry( OldFileImporter.getRelativePath( OldFileImporter.this, this.file.getPath() ) + File.separator + name );
    }

    @Override
    public ArrayList listChildren() {
      ArrayList children = new ArrayList<>();
      OldFileImporter importer = OldFileImporter.this;
      // listFiles returns null for a non-folder or on an I/O error, which gives an empty list
      // here.
      File[] files = this.file.listFiles();
      if ( files != null ) {
        for ( File subFile : files ) {
          children.add( importer.new LocalFileEntry( subFile ) );
        }
      }
      return children;
    }

    @Override
    public String toString() {
      return this.file.getPath();
    }
  }

  public final class DocumentFileEntry extends FileEntry {
    private final DocumentFile documentFile;

    public DocumentFileEntry( DocumentFile documentFile ) {
      this.documentFile = documentFile;
    }

    @Override
    public boolean delete() {
      logDeletion();
      this.documentFile.delete();
      return tryDelete();
    }

    @Override
    public void createDirectory() {
      // SAF items serve only as sources here; creating or writing one throws.
      failToCreate();
    }

    @Override
    public boolean exists() {
      return this.documentFile.exists();
    }

    @Override
    public String getName() {
      String name = this.documentFile.getName();
      // DocumentFile may report no name; ? stands in so that name comparisons never receive null.
      return name == null ? "?" : name;
    }

    @Override
    public boolean isDirectory() {
      return this.documentFile.isDirectory();
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
      return OldFileImporter.getActivity( OldFileImporter.this ).getContentResolver().openInputStream( this.documentFile.getUri() );
    }

    @Override
    public OutputStream openOutputStream() {
      throw new RuntimeException( "Unable to open output stream for SAF item" );
    }

    public Void failToCreate() {
      throw new RuntimeException( "Cannot create SAF item" );
    }

    @Override
    public DocumentFileEntry getChild( String name ) {
      // Searches the children linearly by exact name and returns null when none matches.
      DocumentFile[] files = this.documentFile.listFiles();
      int length = files.length;
      int index = 0;
      DocumentFileEntry child;
      DocumentFile match;
      while ( true ) {
        child = null;
        if ( index >= length ) {
          match = null;
          break;
        }
        match = files[ index ];
        if ( Objects.equals( match.getName(), name ) ) {
          break;
        }
        index++;
      }
      if ( match != null ) {
        OldFileImporter importer = OldFileImporter.this;
        child = importer.new DocumentFileEntry( match );
      }
      return child;
    }

    @Override
    public ArrayList listChildren() {
      ArrayList children = new ArrayList<>();
      OldFileImporter importer = OldFileImporter.this;
      DocumentFile[] files = this.documentFile.listFiles();
      for ( DocumentFile subDocumentFile : files ) {
        children.add( importer.new DocumentFileEntry( subDocumentFile ) );
      }
      return children;
    }

    @Override
    public String toString() {
      return this.documentFile.getUri().toString();
    }
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
