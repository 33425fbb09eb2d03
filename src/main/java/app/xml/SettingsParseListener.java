package app.xml;

import org.jdom2.Document;
import org.jdom2.Element;

import project.gartaro.dassdk.xml.XMLManagerException;

/**
 * Receives the outcome of XmlFileManager.parse. onDocumentParsed gets the document and its root;
 * when it returns true, onParseCompleted follows, otherwise onParseError with parsingFailed.
 */
public interface SettingsParseListener {

    boolean onDocumentParsed(Document document, Element root, int id);

    void onParseCompleted(Document document, Element root, int id);

    void onParseError(XMLManagerException exception, int id);
}
