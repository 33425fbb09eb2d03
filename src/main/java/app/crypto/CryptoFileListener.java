package app.crypto;

import java.io.File;

/**
 * Receives the outcome of CryptoFileManager: the text read from a stream, or the file written.
 */
public interface CryptoFileListener {

    void onDataRead(String content, int id);

    void onDataWritten(File file, int id);
}
