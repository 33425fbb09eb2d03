/*
 * Manages project files with the .dlm extension inside the projects folder that AppStorage
 * creates. Names given by callers are cut at their first dot and rebuilt as root folder, name and
 * .dlm; create and rename pick a free name through uniqueFile. Creating, saving, renaming and
 * opening update the static currentFile, which all instances share. Listing and deleting run as
 * AsyncTasks whose results reach listeners on the main thread. Saving and opening hand the file to
 * DlmFileManager and forward its callbacks; opening also reloads presets through the
 * SettingsManager that onReady builds once the folder is ready.
 */
package app.device2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.dlm.DlmFileManager;
import app.preset.PresetsChangedEvent;

import com.gartaro.djapp.DJApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jdom2.Element;

import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.resources.exceptions.SdkException;

public final class ProjectManager extends AppStorage {

    private final Context context;
    private final StorageListener listener;
    /**
     * Null until onReady runs; getSettingManager turns that null into an exception.
     */
    public SettingsManager settingManager;
    public static final ProjectManager.Companion companion = new ProjectManager.Companion((DefaultConstructorMarker) null);
    /**
     * Static, so every ProjectManager shares one current project; create, save, open, and a rename
     * of the current file set it.
     */
    private static File currentFile;
    private static final String dlmExtension = ".dlm";
    /**
     * Name used when saveProject gets no file name; uniqueFile returns this name unchanged even if
     * the file exists.
     */
    private static final String defaultName = "Project 1";


    @Override
    protected String getFolderPath() {
        String path = DJApplication.instance.getProjectsPath();
        Intrinsics.checkNotNullExpressionValue(path, "sDJApplication.projectDirectoryPrefix");
        return path;
    }

    public ProjectManager(Context context, StorageListener listener) {
        super(listener);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.listener = listener;
    }

    public static final String getDlmExtension() {
        return dlmExtension;
    }

    public static File getCurrentFile() {
        return currentFile;
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onReady has run.
     */
    public final SettingsManager getSettingManager() {
        SettingsManager manager = this.settingManager;
        if (manager != null) {
            return manager;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("settingManager");
            return null;
        }
    }

    public final void setSettingManager(SettingsManager settingManager) {
        Intrinsics.checkNotNullParameter(settingManager, "<set-?>");
        this.settingManager = settingManager;
    }

    // Finds a free file name by appending a "_N" counter; the default project name is reused as it is
    private final File uniqueFile(String dlmName) {
        File candidate = new File(this.getRootFolder().getPath() + File.separator + dlmName + dlmExtension);
        String baseName = dlmName;
        int counter = 0;

        for (; candidate.exists(); candidate = new File(this.getRootFolder().getPath() + File.separator + baseName + dlmExtension)) {
            // Compares the original name, not the current candidate, so Project 1 leaves on the
            // first pass and the existing file is returned.
            if (Intrinsics.areEqual(dlmName + dlmExtension, defaultName + dlmExtension)) {
                break;
            }

            // Trace for Song with Song.dlm and Song_1.dlm present: counter 1 gives Song_1, which
            // exists; counter 2 strips the old _1 and gives Song_2. A name already ending in _N,
            // such as A_1, first becomes A_1 again and reaches A_2 on the next pass.
            ++counter;
            // find matches _digits anywhere in the name, but the cut is made at the last
            // underscore.
            if (Pattern.compile("_[0-9]+").matcher(baseName).find()) {
                baseName = baseName.substring(0, baseName.lastIndexOf("_"));
                Intrinsics.checkNotNullExpressionValue(baseName, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            }
            baseName = baseName + "_" + counter;
        }
        return candidate;
    }

    /**
     * Nothing is returned here; results arrive later through onProjectsListed on the main thread.
     */
    public final void listProjects() {
        (new ProjectManager.ListTask(this)).execute(new Void[0]);
    }

    /**
     * Runs on the main thread once the folder exists, before the listeners hear of it. The
     * settings manager is made here, not on the folder task's thread, where context and listener
     * may not be set yet. Until then getSettingManager throws.
     */
    @Override
    protected void onReady() {
        this.setSettingManager(new SettingsManager(this.context, this.listener));
    }


    public final File createProject(String fileName, boolean loadFactory) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        // Only the text before the first dot is kept, so my.song.dlm becomes my.
        String baseName = companion.stripExtension(fileName);
        File projectFile = this.uniqueFile(baseName);
        Log.d("DEBUG_DJ_APP", "Create project file : " + projectFile);

        try {
            // createNewFile returns false without throwing when the file exists, as with Project
            // 1, so the existing file is kept and still made current.
            projectFile.createNewFile();
            currentFile = projectFile;
            // With loadFactory true no onProjectCreated is sent, though the file is still made
            // current and returned.
            if (!loadFactory) {
                Iterator iterator = this.getListeners().iterator();
                while (iterator.hasNext()) {
                    StorageListener listener = (StorageListener) iterator.next();
                    listener.onProjectCreated(this, projectFile);
                }
            }
        } catch (IOException e) {
            // On IOException the file is not made current, listeners get onError, and the File
            // that could not be created is still returned.
            Log.e("DEBUG_DJ_APP", "Error to create dlm file.");
            Iterator iterator = this.getListeners().iterator();
            while (iterator.hasNext()) {
                StorageListener listener = (StorageListener) iterator.next();
                listener.onError(this, projectFile, new FileManagerException(FileManagerException.FILE_ERROR, e.getMessage()));
            }
        }
        return projectFile;
    }

    public final void deleteProject(String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        String baseName = companion.stripExtension(fileName);
        // The path is built here; the existence check and the delete run later on the DeleteTask
        // background thread.
        File projectFile = new File(this.getRootFolder().getPath() + File.separator + baseName + dlmExtension);
        (new ProjectManager.DeleteTask(this, projectFile)).execute(new Void[0]);
    }

    public final void saveProject(String fileName, boolean isInactive) {
        File projectFile;
        if (fileName == null) {
            // With no name the default project is created, which also sends onProjectCreated, and
            // its file becomes current.
            projectFile = this.createProject(defaultName + dlmExtension, false);
            currentFile = projectFile;
        } else {
            String baseName = companion.stripExtension(fileName);
            File existingFile = new File(this.getRootFolder().getPath() + File.separator + baseName + dlmExtension);
            currentFile = existingFile;
            projectFile = existingFile;
            if (existingFile.exists()) {
                // The backup sits beside the project as name.dlm.bak, e.g. Song.dlm.bak; any
                // earlier backup is deleted first so only the newest copy remains.
                File backupFile = new File(this.getRootFolder().getPath() + File.separator + existingFile.getName() + ".bak");
                if (backupFile.exists()) {
                    boolean deleted = backupFile.delete();
                    if (!deleted) {
                        Log.e("DEBUG_DJ_APP", "Error to delete bak file.");
                    }
                }

                try {
                    // A failure while backing up is only logged, and the save below still runs.
                    backupFile.createNewFile();
                    try (FileInputStream input = new FileInputStream(existingFile);
                         FileOutputStream output = new FileOutputStream(backupFile)) {
                        byte[] buffer = new byte[1024];

                        // read returns -1 at end of stream, which ends the loop; each pass writes
                        // only the bytes just read.
                        for (int read = input.read(buffer); read > 0; read = input.read(buffer)) {
                            output.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    Log.e("DEBUG_DJ_APP", "Error to create bak file.");
                    e.printStackTrace();
                }
            }
        }

        // An active project is written with the default configuration, an inactive one with the
        // current settings element.
        Element settings = !isInactive ? SettingsManager.Companion.getDefaultConfig() : SettingsManager.Companion.getSettingsElement();
        File savedFile = projectFile;
        // Success is reported to every listener as onDlmLoaded; this listener has no failure
        // callback.
        DlmFileManager.saveFile(projectFile, new DlmFileManager.DlmSaveListener() {
            @Override
            public void onSaved(DlmFileManager dlmFile, File file, int dlmNumerotator) {
                Intrinsics.checkNotNullParameter(dlmFile, "dlmFile");
                Intrinsics.checkNotNullParameter(file, "file");
                Iterator iterator = ProjectManager.this.getListeners().iterator();

                while (iterator.hasNext()) {
                    StorageListener listener = (StorageListener) iterator.next();
                    listener.onDlmLoaded(ProjectManager.this, file);
                }

            }
        }, 0, settings);
    }

    /**
     * Called for a project just created: with keepPresets the presets in memory are carried into
     * it, otherwise they are reset to the default configuration. The settings element that
     * saveProject writes is rebuilt from them.
     */
    public final void copyPresets(String fileName, boolean keepPresets) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        if (!keepPresets) {
            getSettingManager().getPresets().clear();
            getSettingManager().parseDocument(null, SettingsManager.PresetTag.PRESET_XLM_TAG.getValue(), true);
        }
        getSettingManager().savePresets();
    }

    public final void renameProject(String fileName, String newName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(newName, "newName");
        ProjectManager.Companion names = companion;
        String oldBaseName = names.stripExtension(fileName);
        String newBaseName = names.stripExtension(newName);
        // The old path is rebuilt from the stripped name; a missing file stops here with onError
        // and no rename.
        File oldFile = new File(this.getRootFolder().getPath() + File.separator + oldBaseName + dlmExtension);
        Iterator iterator;

        if (!oldFile.exists()) {
            Log.e("DEBUG_DJ_APP", "Error to rename dlm file.");
            iterator = this.getListeners().iterator();
            while (iterator.hasNext()) {
                StorageListener listener = (StorageListener) iterator.next();
                listener.onError(this, oldFile, new FileManagerException(FileManagerException.FILE_ERROR));
            }
            return;
        }

        // The target goes through uniqueFile, so renaming to a taken name, the project's own
        // included, adds a suffix: Song renamed to Song becomes Song_1.
        File newFile = this.uniqueFile(newBaseName);
        Log.d("DEBUG_DJ_APP", "Rename project file : " + (oldBaseName + dlmExtension) + " -> " + newFile.getName());

        // renameTo reports failure by returning false rather than by throwing; that path sends the
        // same FILE_ERROR as a missing file.
        boolean renamed = oldFile.renameTo(newFile);
        if (!renamed) {
            Log.e("DEBUG_DJ_APP", "Error to rename dlm file.");
            iterator = this.getListeners().iterator();

            while (iterator.hasNext()) {
                StorageListener listener = (StorageListener) iterator.next();
                listener.onError(this, oldFile, new FileManagerException(FileManagerException.FILE_ERROR));
            }

        } else {
            // Keeps currentFile pointing at the moved file when the open project is the one
            // renamed.
            if (oldFile.equals(currentFile)) currentFile = newFile;
            iterator = this.getListeners().iterator();

            while (iterator.hasNext()) {
                StorageListener listener = (StorageListener) iterator.next();
                listener.onProjectRenamed(this, oldFile, newFile);
            }

        }
    }

    public final void openProject(String projectFileName, boolean closeMode) {
        Intrinsics.checkNotNullParameter(projectFileName, "projectFileName");
        String baseName = companion.stripExtension(projectFileName);
        final File projectFile = new File(this.getRootFolder().getPath() + File.separator + baseName + dlmExtension);
        // Set before loading, so this file stays current even if the load fails.
        currentFile = projectFile;
        DlmFileManager.loadFile(projectFile, new DlmFileManager.DlmLoadListener() {
            @Override
            public void onError(SdkException e, int dlmNumerotator) {
                Intrinsics.checkNotNullParameter(e, "e");
                Iterator iterator = ProjectManager.this.getListeners().iterator();
                while (iterator.hasNext()) {
                    StorageListener listener = (StorageListener) iterator.next();
                    listener.onError(ProjectManager.this, projectFile, e);
                }
            }

            @Override
            public void onLoaded(DlmFileManager dlmFile, int dlmNumerotator) {
                Intrinsics.checkNotNullParameter(dlmFile, "dlmFile");
                Iterator iterator = ProjectManager.this.getListeners().iterator();
                while (iterator.hasNext()) {
                    StorageListener listener = (StorageListener) iterator.next();
                    listener.onProjectOpened(ProjectManager.this, projectFile);
                }
                // Presets stored inside the dlm are parsed first. Then the per-project XML is
                // loaded in the background, e.g. PresetSongConfig.xml for Song.dlm. The sticky
                // event lets subscribers that register later still receive the presets change.
                Boolean presetsPresent = DlmFileManager.getHasSettings();
                Intrinsics.checkNotNullExpressionValue(presetsPresent, "presetsAreStored()");
                if (presetsPresent) {
                    getSettingManager().parseDocument(DlmFileManager.getDocument(), SettingsManager.PresetTag.PRESET_DLM_TAG.getValue(), true);
                }
                getSettingManager().loadSettingsInBackground("Preset" + baseName + "Config.xml", SettingsManager.PresetTag.PRESET_XLM_TAG, false);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PresetsChangedEvent());
            }
        }, 0, closeMode);
    }

    private static final class ListTask extends AsyncTask {
        private final ProjectManager projectManager;

        public ListTask(ProjectManager projectManager) {
            Intrinsics.checkNotNullParameter(projectManager, "projectManager");
            this.projectManager = projectManager;
        }

        protected String[] listInBackground(Void... params) {
            Intrinsics.checkNotNullParameter(params, "params");
            ArrayList projects = new ArrayList();
            // File.list returns null when the folder is missing or unreadable; listeners then
            // still get an empty array.
            if (projectManager.getRootFolder().list() == null) {
                return (String[]) projects.toArray(new String[0]);
            } else {
                String[] fileNames = projectManager.getRootFolder().list();
                Intrinsics.checkNotNullExpressionValue(fileNames, "projectManager.rootFolder.list()");

                for (String fileName : fileNames) {
                    ProjectManager.Companion names = ProjectManager.companion;
                    Intrinsics.checkNotNullExpressionValue(fileName, "file");
                    // getExtension takes all text after the first dot, so only names like Song.dlm
                    // count; my.song.dlm yields song.dlm and is left out.
                    if (Intrinsics.areEqual("dlm", names.getExtension(fileName))) {
                        projects.add(names.stripExtension(fileName));
                    }
                }

                return (String[]) projects.toArray(new String[0]);
            }
        }

        protected void onListed(String[] listFiles) {
            Intrinsics.checkNotNullParameter(listFiles, "listFiles");
            Iterator iterator = projectManager.getListeners().iterator();

            while (iterator.hasNext()) {
                StorageListener listener = (StorageListener) iterator.next();
                listener.onProjectsListed(projectManager, listFiles);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return this.listInBackground((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            this.onListed((String[]) result);
        }
    }

    private static final class DeleteTask extends AsyncTask {
        private final ProjectManager projectManager;
        private final File deleteFile;

        public DeleteTask(ProjectManager projectManager, File file) {
            Intrinsics.checkNotNullParameter(projectManager, "projectManager");
            Intrinsics.checkNotNullParameter(file, "deleteFile");
            this.projectManager = projectManager;
            this.deleteFile = file;
        }

        protected Boolean deleteInBackground(Void... params) {
            Intrinsics.checkNotNullParameter(params, "params");
            // A file that is already gone counts as deleted, so ok is true; otherwise ok is the
            // result of delete.
            return !this.deleteFile.exists() ? Boolean.TRUE : this.deleteFile.delete();
        }

        protected void onDeleted(Boolean ok) {
            Iterator iterator = this.projectManager.getListeners().iterator();

            while (iterator.hasNext()) {
                StorageListener listener = (StorageListener) iterator.next();
                listener.onProjectDeleted(this.projectManager, this.deleteFile, ok);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return this.deleteInBackground((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            this.onDeleted((Boolean) result);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final String getDlmExtension() {
            return ProjectManager.getDlmExtension();
        }

        public final String getExtension(String fileName) {
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            int dotIndex;
            // indexOf finds the first dot; a dot at index 0, as in .hidden, counts as no
            // extension, and null is returned.
            if ((dotIndex = StringsKt.indexOf((CharSequence) fileName, ".", 0, false)) > 0) {
                String extension = fileName.substring(dotIndex + 1, fileName.length());
                Intrinsics.checkNotNullExpressionValue(extension, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                return extension;
            } else {
                return null;
            }
        }

        public final String stripExtension(String fileName) {
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            int dotIndex;
            // Same first-dot rule: .hidden comes back whole, and Song.v2.dlm gives Song.
            if ((dotIndex = StringsKt.indexOf((CharSequence) fileName, ".", 0, false)) > 0) {
                String baseName = fileName.substring(0, dotIndex);
                Intrinsics.checkNotNullExpressionValue(baseName, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                return baseName;
            } else {
                return fileName;
            }
        }
    }
}
