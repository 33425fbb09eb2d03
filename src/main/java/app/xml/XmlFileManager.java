package app.xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.xml.XMLManagerException;

/**
 * Parses XML text with JDOM2 and hands the document to a listener; saves a document through a
 * write callback. Both run on the caller's thread.
 */
public final class XmlFileManager {

    private XmlFileManager() {
    }

    /**
     * A null or empty string throws. A parse failure is reported through onParseError.
     */
    public static void parse(String xml, SettingsParseListener listener, int id) throws XMLManagerException {
        if (xml == null) {
            throw new XMLManagerException(XMLManagerException.xmlStringNull);
        }
        if (xml.length() == 0) {
            throw new XMLManagerException(XMLManagerException.xmlStringEmpty);
        }
        Document document;
        try {
            document = new SAXBuilder().build(new StringReader(xml));
        } catch (JDOMException e) {
            listener.onParseError(new XMLManagerException(XMLManagerException.parsingFailed, e.getMessage()), id);
            return;
        } catch (IOException e) {
            listener.onParseError(new XMLManagerException(XMLManagerException.ioException, e.getMessage()), id);
            return;
        }
        Element root = document.getRootElement();
        if (listener.onDocumentParsed(document, root, id)) {
            listener.onParseCompleted(document, root, id);
        } else {
            listener.onParseError(new XMLManagerException(XMLManagerException.parsingFailed), id);
        }
    }

    /**
     * The callback builds the content from the given document (null for a new one) and writes it.
     */
    public static void save(File file, Document document, SettingsSaveListener writer, int id) {
        writer.onWriteDocument(file, document, id);
    }
}
