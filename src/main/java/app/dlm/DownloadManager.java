/*
 * Checks and packages a file download request. downloadFile checks the network, the URL, the
 * output file and the listener, in that order, and throws on the first that fails. It then puts
 * the operation type, output file, expected size, URL, listener, shared lock and tag into a map
 * keyed by DownloadParamKey and hands it to a FileOperationTask. The manager is a lazily created
 * singleton, and the lock is static and made on first use. The listener interfaces share onError
 * and add callbacks for start or failure, data, success, and progress.
 */
package app.dlm;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.resources.exceptions.SdkException;

import app.network.NetworkUtils;

public class DownloadManager {

    /**
     * Created by the first getInstance call.
     */
    private static DownloadManager instance = null;

    private DownloadManager(){

        // The lock is created either here or in getLock, whichever runs first, so every request
        // gets the same instance.
        if(lock == null){
            lock = new ReentrantLock();
        }
    }

    public static ReentrantLock getLock(){

        if(lock == null){
            lock = new ReentrantLock();
        }
        return lock;
    }

    public static DownloadManager getInstance(){

        if(instance == null){
            instance = new DownloadManager();
        }
        return instance;
    }

    private static ReentrantLock lock;

    /**
     * Only DOWNLOAD_FILE is used here. The values name the operation a FileOperationTask map
     * carries under TYPE.
     */
    public static enum DownloadOperation{

        CREATE_FILE,
        DELETE_FILE,
        DUPLICATE,
        COPY_FILE,
        WRITE_FILE,
        READ_FILE,
        CLEAR_FILE,
        DOWNLOAD_FILE
    }

    /**
     * Keys of the map passed to FileOperationTask. downloadFile fills TYPE, FILE1, FILE1SIZE,
     * DATA, LISTENER, LOCK and TAG.
     */
    public static enum DownloadParamKey{

        TYPE,
        FILE1,
        FILE2,
        FILE1SIZE,
        FILE2SIZE,
        DATA,
        LOCK,
        LISTENER,
        TAG
    }

    public interface DownloadErrorListener{

        /**
         * Function called in case of error during download
         */
        void onError(        SdkException exception, File file, int id);
    }


    public interface DownloadStateListener extends DownloadErrorListener {

        void onStarted(      File file, boolean exist, int id);

        void onFailed(       File file, boolean exist, int id);
    }

    public interface DownloadDataListener extends DownloadErrorListener {

        void onData(   File file, byte[] data, int id);
    }

    public interface DownloadSuccessListener extends DownloadErrorListener {

        void onSuccess(File file, boolean success, int id);
    }

    /**
     * downloadFile takes this listener type, and the task is given it under LISTENER.
     */
    public interface DownloadProgressListener extends DownloadErrorListener {

        void onProgress(File file, int length, int total, int progress, int id);

        void onFinished(File file, boolean success, int id);
    }

    /**
     * Starts an asynchronous download of the given url into the output file.
     *
     * @param aOutputFile       the output file for download
     * @param aListener         listener for download.
	 */
    public void downloadFile(Context context, String url, Integer aOutputFileSize, File aOutputFile, DownloadProgressListener aListener, int id) throws FileManagerException, NetworkException{

        // The network is checked first, so with no connection a null URL still gives
        // NetworkException rather than invalidUrl.
        boolean check_InternetConnection = NetworkUtils.isNetworkAvailable(context);
        if(check_InternetConnection == false){
            throw new NetworkException(NetworkException.noInternetConnection, "Please verify your internet connection");
        }
        if(url == null){

            throw new FileManagerException(FileManagerException.invalidUrl, "URL is null");
        }
        if(url.isEmpty()){

            throw new FileManagerException(FileManagerException.invalidUrl, "URL string is empty");
        }
        // Runs only after the null and empty checks, so it always gets a non-empty string.
        if(URLUtil.isValidUrl(url) == false){

            throw new FileManagerException(FileManagerException.invalidUrl, "URL is not valid");
        }
        if(aOutputFile == null){

            throw new FileManagerException(FileManagerException.nullFile, null);
        }
        if(aListener == null){

            throw new FileManagerException(FileManagerException.nullListener, null);
        }
        HashMap<DownloadParamKey, Object> paramsToSend = new HashMap<DownloadParamKey, Object>();
        paramsToSend.put(DownloadParamKey.TYPE, DownloadOperation.DOWNLOAD_FILE);
        paramsToSend.put(DownloadParamKey.FILE1, aOutputFile);
        // The size is stored as given, so it can be null.
        paramsToSend.put(DownloadParamKey.FILE1SIZE, aOutputFileSize);
        paramsToSend.put(DownloadParamKey.DATA, url);
        paramsToSend.put(DownloadParamKey.LISTENER, aListener);
        paramsToSend.put(DownloadParamKey.LOCK, getLock());
        paramsToSend.put(DownloadParamKey.TAG, id);

        // The map travels as the single element of the task's argument array.
        new FileOperationTask().execute(new HashMap[]{paramsToSend});
    }
}
