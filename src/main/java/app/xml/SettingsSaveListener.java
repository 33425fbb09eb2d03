package app.xml;

import java.io.File;

import org.jdom2.Document;

/**
 * Write callback of XmlFileManager.save: builds the document (the current one, or null) and writes
 * it to the file.
 */
public interface SettingsSaveListener {

    void onWriteDocument(File file, Document document, int id);
}
