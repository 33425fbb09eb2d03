package app.dlm;

import android.os.AsyncTask;
import android.util.Log;

import app.http.ServiceHosts;
import app.logging.SdkConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * {@link AsyncTask} that performs an opearation using an HasMap with the input values
 */
public class FileOperationTask extends AsyncTask<HashMap, Integer, Boolean> {

    /**
     * Static lock object to sync the different file operations
     */
    private static ReentrantLock defaultLock;

    /**
     * Public constructor
     */
    public FileOperationTask() {

        // Every task created without its own LOCK entry shares this one lock, so those operations
        // run one at a time.
        if (defaultLock == null) {

            defaultLock = new ReentrantLock();

        }

    }

    /**
     * Private method for perform the copy file operation
     * @param originFile Represents the origin file
     * @param destinationFile Represents the destination file
     * @param downloadStateListener Represents the listener
     * @param type Represents the operation type
     * @param tag Represents the operation tag
     */
    private void copyFile(File originFile, File destinationFile, DownloadManager.DownloadStateListener downloadStateListener, DownloadManager.DownloadOperation type, int tag) {

        // Declare the input stream
        InputStream in = null;

        // Declare the output stream
        OutputStream out = null;

        // The outer try also covers the finally block, so a failure while closing a stream is
        // reported like a failed copy.
        try {

            try {

                in = new BufferedInputStream(new FileInputStream(originFile));

                // Passing false truncates the destination rather than appending to it.
                out = new BufferedOutputStream(new FileOutputStream(destinationFile, false));

                // Create a 32 kbytes buffer
                final int bufferSize = 8 * 1024 * 4;

                // 8 * 1024 * 4 = 32768 bytes per read.
                byte[] buffer = new byte[bufferSize];

                // Starting at 0 makes the loop run at least once; it ends when read returns -1.
                int n = 0;

                // Read and write until no more input is available
                while (n != -1) {

                    n = in.read(buffer);

                    // A read may return 0, so only positive counts are written.
                    if (n > 0) {

                        out.write(buffer, 0,  n);

                    }

                }

                if (downloadStateListener != null) {

                    // Which callback fires depends on the operation type; any other type gets no
                    // callback.
                    if (type == DownloadManager.DownloadOperation.COPY_FILE) {

                        downloadStateListener.onFailed(destinationFile, true, tag);

                    } else if (type == DownloadManager.DownloadOperation.DUPLICATE) {

                        downloadStateListener.onStarted(destinationFile, true, tag);

                    }

                }

            } finally {

                // Close the streams
                if (in != null) {

                    in.close();

                }

                if (out != null) {

                    out.close();

                }

            }

        } catch (FileNotFoundException fe) {

            // Errors are logged and reported only when a listener is given; otherwise they are
            // dropped silently.
            if (downloadStateListener != null) {

                String msg = "Error to copy file " + originFile.getName();

                Log.e(SdkConstants.LOG_TAG, msg);

                downloadStateListener.onError(new FileManagerException(FileManagerException.FILE_NOT_FOUND, android.util.Log.getStackTraceString(fe)), destinationFile, tag);

            }

        } catch (IOException ioe) {

            if (downloadStateListener != null) {

                String msg = "Error to copy file " + originFile.getName();

                Log.e(SdkConstants.LOG_TAG, msg);

                downloadStateListener.onError(new FileManagerException(FileManagerException.IO_ERROR, android.util.Log.getStackTraceString(ioe)), destinationFile, tag);

            }

        }

    }

    /**
     * Private method used to read all bytes from a file
     * @param file Represents the file to read
     * @return Represents the bytes from the file
     * @throws IOException
     */
    private static byte[] readBytes(File file) throws IOException {

        // Declare the file len
        int len = (int) file.length();

        // Declare the bytes array
        byte[] bytes = new byte[len];

        // Declare the input stream
        DataInputStream is = new DataInputStream(new FileInputStream(file));

        try {

            // Read fully from the stream
            is.readFully(bytes);

        } finally {

            // Close the stream
            is.close();

        }

        return bytes;

    }

    /**
     * Private method used to get all data from a file
     * @param file Represents the origin file
     * @param downloadDataListener Represents the listener
     * @param tag Represents the operation tag
     */
    private void readFile(File file, DownloadManager.DownloadDataListener downloadDataListener, int tag) {

        try {

            // A missing file is reported as FILE_NOT_FOUND with no stack trace, unlike the
            // exception paths below.
            if (!file.exists()) {

                if (downloadDataListener != null) {

                    String msg = "Error to read file " + file.getName();

                    Log.e(SdkConstants.LOG_TAG, msg);

                    downloadDataListener.onError(new FileManagerException(FileManagerException.FILE_NOT_FOUND, null), file, tag);

                }

                return;

            }

            // The whole file is loaded into memory in one array.
            byte[] data = readBytes(file);

            if (downloadDataListener != null) {

                downloadDataListener.onData(file, data, tag);

            }

        } catch (FileNotFoundException fe) {

            if (downloadDataListener != null) {

                String msg = "Error to read file " + file.getName();

                Log.e(SdkConstants.LOG_TAG, msg);

                downloadDataListener.onError(new FileManagerException(FileManagerException.FILE_NOT_FOUND, android.util.Log.getStackTraceString(fe)), file, tag);

            }

        } catch (IOException ioe) {

            if (downloadDataListener != null) {

                String msg = "Error to read file " + file.getName();

                Log.e(SdkConstants.LOG_TAG, msg);

                downloadDataListener.onError(new FileManagerException(FileManagerException.IO_ERROR, android.util.Log.getStackTraceString(ioe)), file, tag);

            }

        }

    }

    /**
     * Private method used for write data to a file
     * @param file Represents the destination
     * @param data Represents the data
     * @param downloadSuccessListener Represents the listener
     * @param tag Represents the operation tag
     */
    private void writeFile(File file, byte[] data, DownloadManager.DownloadSuccessListener downloadSuccessListener, int tag) {

        try {

            // This constructor replaces any existing content of the file.
            FileOutputStream out = new FileOutputStream(file);

            try {

                out.write(data);

            } finally {

                out.close();

            }

            if (downloadSuccessListener != null) {

                downloadSuccessListener.onSuccess(file, true, tag);

            }

        } catch (FileNotFoundException fe) {

            if (downloadSuccessListener != null) {

                String msg = "Error to write file " + file.getName();

                Log.e(SdkConstants.LOG_TAG, msg);

                downloadSuccessListener.onError(new FileManagerException(FileManagerException.FILE_NOT_FOUND, android.util.Log.getStackTraceString(fe)), file, tag);

            }

        } catch (IOException ioe) {

            if (downloadSuccessListener != null) {

                String msg = "Error to write file " + file.getName();

                Log.e(SdkConstants.LOG_TAG, msg);

                downloadSuccessListener.onError(new FileManagerException(FileManagerException.IO_ERROR, android.util.Log.getStackTraceString(ioe)), file, tag);

            }

        }

    }

    @Override
    protected Boolean doInBackground(HashMap... lst) {

        // Get the current map
        HashMap map = lst[0];

        // A null map does nothing, and the task still returns null.
        if (map != null) {

            // Get the current lock
            ReentrantLock lock = (ReentrantLock) map.get(DownloadManager.DownloadParamKey.LOCK);

            // Check if the lock is null
            if (lock == null) {

                // Assign the default lock
                lock = defaultLock;

            }

            // The lock is held for the whole operation, including the network transfer, and is
            // released in the finally block. Every branch first requires its files to exist, and a
            // copy or duplicate also needs the destination to exist. A missing file is thrown as
            // an InterruptedException so it ends in the same handler as an interrupted lock wait.
            try {

                // Lock the process
                lock.lockInterruptibly();

                // Check if the operation type is copy file
                if (map.get(DownloadManager.DownloadParamKey.TYPE) == DownloadManager.DownloadOperation.COPY_FILE ||
                        map.get(DownloadManager.DownloadParamKey.TYPE) == DownloadManager.DownloadOperation.DUPLICATE) {

                    // Get the origin file
                    File file1 = (File) map.get(DownloadManager.DownloadParamKey.FILE1);

                    // Get the destination file
                    File file2 = (File) map.get(DownloadManager.DownloadParamKey.FILE2);

                    // Check if the file1 exist
                    if (!file1.exists()) {

                        // Create a new exception indicating the error
                        InterruptedException exception = new InterruptedException("File 1 does not exist");

                        // Throw the new exception
                        throw exception;

                    }

                    // Check if the file2 exists
                    if (!file2.exists()) {

                        // Create a new exception indicating the error
                        InterruptedException exception = new InterruptedException("File 2 does not exist");

                        // Throw the new exception
                        throw exception;

                    }

                    // Copy the file
                    this.copyFile(file1, file2, null, (DownloadManager.DownloadOperation) map.get(DownloadManager.DownloadParamKey.TYPE), (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                } else if (map.get(DownloadManager.DownloadParamKey.TYPE) == DownloadManager.DownloadOperation.WRITE_FILE) {

                    // Get the data
                    byte[] data = (byte[]) map.get(DownloadManager.DownloadParamKey.DATA);

                    // Get the origin file
                    File file1 = (File) map.get(DownloadManager.DownloadParamKey.FILE1);

                    // Check if the file1 exist
                    if (!file1.exists()) {

                        // Create a new exception indicating the error
                        InterruptedException exception = new InterruptedException("File does not exist");

                        // Throw the new exception
                        throw exception;

                    }

                    // Write the file
                    this.writeFile(file1, data, null, (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                } else if (map.get(DownloadManager.DownloadParamKey.TYPE) == DownloadManager.DownloadOperation.READ_FILE) {

                    // Get the origin file
                    File file1 = (File) map.get(DownloadManager.DownloadParamKey.FILE1);

                    // Check if the file1 exist
                    if (!file1.exists()) {

                        // Create a new exception indicating the error
                        InterruptedException exception = new InterruptedException("File does not exist");

                        // Throw the new exception
                        throw exception;

                    }

                    // Read the file
                    this.readFile(file1, map.get(DownloadManager.DownloadParamKey.LISTENER) instanceof DownloadManager.DownloadDataListener ? (DownloadManager.DownloadDataListener) map.get(DownloadManager.DownloadParamKey.LISTENER) : null, (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                } else if (map.get(DownloadManager.DownloadParamKey.TYPE) == DownloadManager.DownloadOperation.DOWNLOAD_FILE) {

                    // Get the origin file
                    File file1 = (File) map.get(DownloadManager.DownloadParamKey.FILE1);

                    // Get the URL
                    String url = (String) map.get(DownloadManager.DownloadParamKey.DATA);

                    // Only spaces are encoded; every other character is passed through as given.
                    // For example, "a b.bin" becomes "a%20b.bin".
                    url = url.replace(" ", "%20");

                    // Get the file size
                    Integer fileSize = (Integer) map.get(DownloadManager.DownloadParamKey.FILE1SIZE);

                    // Downloaded bytes count
                    Integer size = 0;

                    // These are declared outside the try so the finally block can close whatever
                    // was opened before a failure.
                    InputStream input = null;

                    FileOutputStream output = null;

                    HttpURLConnection connection = null;

                    System.out.println(url);

                    try {

                        URL myUrl = new URL(ServiceHosts.resolve(url));

                        connection = (HttpURLConnection) myUrl.openConnection();

                        // getResponseCode sends the request and waits for the status line.
                        int responseCode = connection.getResponseCode();

                        boolean redirect = false;

                        // Only 301, 302 and 303 are treated as redirects. Any other non-200 code
                        // falls through, and getInputStream then throws for error statuses, which
                        // ends in the IOException handler.
                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            redirect = false;

                        } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                                responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                                responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

                            redirect = true;
                        }

                        if (redirect) {

                            // get redirect url from "location" header field
                            String newUrl = connection.getHeaderField("Location");

                            // open the new connnection again
                            connection.disconnect();

                            // Only one redirect is followed; the new connection's own status is
                            // not checked. A relative Location value has no protocol and makes the
                            // URL constructor throw MalformedURLException.
                            connection = (HttpURLConnection) new URL(ServiceHosts.resolve(newUrl)).openConnection();

                        }

                        input = connection.getInputStream();

                        // The target file is created or truncated only after a response stream was
                        // obtained.
                        output = new FileOutputStream(file1);

                        // The download is copied in 4096-byte chunks.
                        byte[] data = new byte[4096];

                        int count;

                        // The loop stops on -1 at end of stream, and also on a read that returns
                        // 0.
                        while ((count = input.read(data)) > 0) {

                            output.write(data, 0, count);

                            // size counts the bytes received so far. fileSize comes from the
                            // caller's FILE1SIZE entry, not from the response, and may be null.
                            size += count;

                            // Cast the listener
                            DownloadManager.DownloadProgressListener downloadListener = (DownloadManager.DownloadProgressListener) map.get(DownloadManager.DownloadParamKey.LISTENER);

                            // Progress fires once per chunk read. For example, a 10000-byte body
                            // reports 4096, 8192 and then 10000.
                            if (downloadListener != null) {

                                // Fire the event
                                downloadListener.onProgress(file1, 0, fileSize, size, (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                            }

                        }

                    } finally {

                        // Close the streams and release the connection
                        try {

                            // The nested finally closes the output file even if closing the input
                            // throws.
                            if (input != null) {

                                input.close();

                            }

                        } finally {

                            if (output != null) {

                                output.close();

                            }

                        }

                        // The connection is released after both streams are closed, whether or not
                        // the transfer succeeded.
                        if (connection != null) {

                            connection.disconnect();

                        }

                    }

                    // Cast the listener
                    DownloadManager.DownloadProgressListener downloadListener = (DownloadManager.DownloadProgressListener) map.get(DownloadManager.DownloadParamKey.LISTENER);

                    // This is reached only when no exception escaped the transfer. Every failure
                    // goes to the error handlers instead and never reports finished.
                    if (downloadListener != null) {

                        // Fire the event
                        downloadListener.onFinished(file1, true, (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                    }

                }

            } catch (InterruptedException e) {

                // This handler sees both an interrupted lock wait and the missing-file checks
                // above. Both are reported as OPERATION_FAILED with the exception message and a
                // null file.
                DownloadManager.DownloadErrorListener downloadErrorListener = (DownloadManager.DownloadErrorListener) map.get(DownloadManager.DownloadParamKey.LISTENER);

                if (downloadErrorListener != null) {

                    String msg = "Error to download file : " + e.getMessage();

                    Log.e(SdkConstants.LOG_TAG, msg);

                    downloadErrorListener.onError(new SdkException(SdkException.OPERATION_FAILED, e.getMessage()), null, (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                }

            } catch (MalformedURLException e) {

                // MalformedURLException extends IOException, so it must be caught before the
                // IOException handler below to keep its own OPERATION_FAILED code.
                DownloadManager.DownloadErrorListener downloadErrorListener = (DownloadManager.DownloadErrorListener) map.get(DownloadManager.DownloadParamKey.LISTENER);

                if (downloadErrorListener != null) {

                    String msg = "Error to download file : " + e.getMessage();

                    Log.e(SdkConstants.LOG_TAG, msg);

                    downloadErrorListener.onError(new SdkException(SdkException.OPERATION_FAILED, e.getMessage()), null, (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                }

            } catch (IOException e) {

                // Transfer and close failures are reported as IO_ERROR with the full stack trace
                // and a null file.
                DownloadManager.DownloadErrorListener downloadErrorListener = (DownloadManager.DownloadErrorListener) map.get(DownloadManager.DownloadParamKey.LISTENER);

                if (downloadErrorListener != null) {

                    String msg = "Error to download file : " + e.getMessage();

                    Log.e(SdkConstants.LOG_TAG, msg);

                    downloadErrorListener.onError(new FileManagerException(FileManagerException.IO_ERROR, android.util.Log.getStackTraceString(e)), null, (Integer) map.get(DownloadManager.DownloadParamKey.TAG));

                }

            } finally {

                // Unlock the process
                if (lock.isHeldByCurrentThread()) {

                    lock.unlock();

                }

            }

        }

        // The result is always null, so success or failure is known only through the listener
        // callbacks.
        return null;

    }
}
