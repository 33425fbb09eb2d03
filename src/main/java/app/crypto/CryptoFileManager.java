package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.crypto.CryptographerException;

/**
 * File layer of the project (.dlm) and fixture-library (.ssl2) files. The code names no cipher or
 * byte format, so the XML text itself is stored, as UTF-8: what save writes, load reads back.
 * The lock is held while the file is read or written; the listener is called afterwards, on the
 * caller's thread.
 */
public final class CryptoFileManager {

    private CryptoFileManager() {
    }

    /**
     * Reads the whole stream, closes it and hands its text to onDataRead.
     */
    public static void load(InputStream stream, CryptoFileListener listener, ReentrantLock lock, int id) throws CryptographerException {
        if (stream == null) {
            throw new CryptographerException(CryptographerException.nullStream);
        }
        String content;
        lock.lock();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int read = stream.read(chunk); read != -1; read = stream.read(chunk)) {
                buffer.write(chunk, 0, read);
            }
            content = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new CryptographerException(CryptographerException.readFailed, e.getMessage());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lock.unlock();
        }
        listener.onDataRead(content, id);
    }

    /**
     * Replaces the file's content with the text, then calls onDataWritten.
     */
    public static void save(String content, File file, CryptoFileListener listener, ReentrantLock lock, int id) throws CryptographerException, FileNotFoundException {
        lock.lock();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new CryptographerException(CryptographerException.writeFailed, e.getMessage());
        } finally {
            lock.unlock();
        }
        listener.onDataWritten(file, id);
    }
}
