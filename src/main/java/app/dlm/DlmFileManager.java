/*
 * Loads and saves the DLM project document and keeps the fixture and fixture-group state in step
 * with it. loadFile optionally clears the fixtures, then passes a file stream to
 * CryptoFileManager.load; onDataRead parses the text with XmlFileManager; onDocumentParsed
 * rebuilds fixtures and groups; onParseCompleted or onParseError tells the load listener. saveFile
 * stores the settings element and passes the loaded document to XmlFileManager.save.
 * onWriteDocument rebuilds that document from the current fixtures and groups and writes it
 * through CryptoFileManager.save, and onDataWritten reports success. Each call uses a new instance
 * for its own listener, while the document, settings element, settings flag and lock are static
 * and shared.
 */
package app.dlm;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import project.gartaro.dassdk.core.ssl.SSLLibraryException;
import project.gartaro.dassdk.crypto.CryptographerException;
import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.resources.exceptions.SdkException;
import project.gartaro.dassdk.xml.XMLManagerException;

import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.channel.SslLibrary;
import app.crypto.CryptoFileListener;
import app.crypto.CryptoFileManager;
import app.logging.SdkConstants;
import app.xml.SettingsParseListener;
import app.xml.SettingsSaveListener;
import app.xml.XmlFileManager;

public class DlmFileManager implements CryptoFileListener, SettingsSaveListener, SettingsParseListener {

	/**
	 * Set only by loadFile, and only when a listener is given, so a save instance never has one.
	 */
	private DlmLoadListener listener;
	private DlmSaveListener saveListener;
	/**
	 * The document from the last parse. saveFile writes into it, so a save before any load passes
	 * null and onWriteDocument starts a new Document.
	 */
	private static Document loadedDocument = null;
	/**
	 * Set by saveFile just before each save, then moved into the document by onWriteDocument.
	 */
	private static Element settingsElement = null;

	/**
	 * Passed to both CryptoFileManager.load and CryptoFileManager.save, so loads and saves use the
	 * same lock.
	 */
	private static final ReentrantLock lock = new ReentrantLock();

	public interface DlmLoadListener{

		public void onLoaded(DlmFileManager sender, int tag);
		public void onError(SdkException exception, int tag);
	}

	public interface DlmSaveListener{

		public void onSaved(DlmFileManager sender, File file, int tag);
	}

	/**
	 * Stays true until a document is parsed, then records whether its root has a SETTINGS child.
	 */
	private static boolean hasSettings = true;
	public static Boolean getHasSettings(){
		return hasSettings;
	}

	public static ReentrantLock getLock() {
		return DlmFileManager.lock;
	}


	public static Document getDocument(){
		return DlmFileManager.loadedDocument;
	}

	/**
	 * keepExistingFixtures is unboxed by the comparison below, so it must not be null.
	 */
	public static void loadFile(File file, DlmLoadListener listener, int id, Boolean keepExistingFixtures) {

		DlmFileManager dlmFileManager = new DlmFileManager();
		if (listener != null)
			dlmFileManager.listener = listener;

		//clear existing fixtures
		@SuppressWarnings("unchecked") ArrayList<Fixture> fixtures = (ArrayList<Fixture>) Fixture.getAllFixtures().clone();
		// The loop runs over a clone, so any changes fixture.remove() makes to the shared list do
		// not disturb the iteration.
		if (keepExistingFixtures == false) {
			for (Fixture fixture : fixtures) {
				fixture.remove();
			}
		}
		try {

			InputStream inputStream = new FileInputStream(file);
			// The content comes back through onDataRead, with the same id passed on to every later
			// callback.
			CryptoFileManager.load(inputStream, dlmFileManager, DlmFileManager.getLock(), id);

		}catch (CryptographerException exception) {

			if (listener != null) {
				Log.e(SdkConstants.LOG_TAG, "Error to load dlm file");
				listener.onError(exception, id);
			}
		}catch (FileNotFoundException exception) {

			// A missing file is reported as a FileManagerException with the fileNotFound code.
			// When there is no listener, load errors are dropped.
			if (listener != null) {
				Log.e(SdkConstants.LOG_TAG, "Error to load dlm file");
				listener.onError(new FileManagerException(FileManagerException.fileNotFound, exception.getMessage()), id);
			}
		}
	}

	@Override
	public void onDataRead(String content, int id) {
		try {
			// A new project is an empty file: it opens as a DLM with no content.
			XmlFileManager.parse(content.length() == 0 ? "<DLMFILE/>" : content, this, id);
		} catch (XMLManagerException exception) {

			// Parse failures go to the load listener only when one was set.
			if(listener != null) {
				Log.e(SdkConstants.LOG_TAG, "Error to load dlm file");
				listener.onError(exception, id);
			}
		}
	}

	@Override
	public void onWriteDocument(File file, Document document, int id) {

		// Groups keep the order in which each library first appears. For example, fixtures
		// A(lib1), B(lib2), C(lib1) give groups [A, C] and [B].
		ArrayList<ArrayList<Fixture>> libraryGroups = new ArrayList<>();

		//Group fixtures by their library
		for (Fixture fixture : Fixture.getAllFixtures()) {

			SslLibrary library = fixture.getLibrary();

			for (ArrayList<Fixture> group : libraryGroups) {

				if (group.size() <= 0) {
					break;
				}
				if (group.get(0).getLibrary().equals(library)) {

					group.add(fixture);
					// Clearing library marks the fixture as placed, so the check below does not
					// start a second group for it.
					library = null;
					break;
				}
			}

			//Start a new group for a library not seen yet
			if (library != null) {

				ArrayList<Fixture> newlib = new ArrayList<>();
				newlib.add(fixture);
				libraryGroups.add(newlib);
			}
		}
		// A null document, as after a save with no prior load, is replaced by an empty Document.
		if (document == null) {
			document = new Document();
		}
		Element root;
		try{
			// JDOM throws IllegalStateException when no root is set, so a new document gets a
			// DLMFILE root.
			root = document.getRootElement();
		}catch(IllegalStateException exception){
			root = new Element("DLMFILE");
			document.setRootElement(root);
		}
		root.setAttribute("VERSION", SdkConstants.VERSION);
		root.setAttribute("TYPE", "PATCH");
		Element configuration = root.getChild("CONFIGURATION");
		if (configuration == null) {
			configuration = new Element("CONFIGURATION");
			root.addContent(configuration);
		}
		// These attributes are reset to fixed values on every save, replacing any values read from
		// the file.
		configuration.setAttribute("NBUNIVERS", "1");
		configuration.setAttribute("SAVELTP", "0");
		configuration.setAttribute("PLAYCYC", "0");
		configuration.setAttribute("PRIOKEY", "0");
		configuration.setAttribute("LTP", "0");
		configuration.setAttribute("HTP", "0");
		configuration.setAttribute("AFFTRIG", "0");
		configuration.setAttribute("NBCHANNEL", "0");

		//Create or set the FLAG tag
		Element flag = configuration.getChild("FLAG");
		if(flag == null){
			flag = new Element("FLAG");
			configuration.addContent(flag);
		}
		// FLAG, COLORCHANNEL, OUTMODE and OUTMODELEVEL all receive this same fixed UNIVERSC_0
		// value.
		flag.setAttribute("UNIVERSC_0", "789c6a681805231900000000ffff");

		//Create or set the COLORCHANNEL tag
		Element colorChannel = configuration.getChild("COLORCHANNEL");
		if(colorChannel == null){
			colorChannel = new Element("COLORCHANNEL");
			configuration.addContent(colorChannel);
		}
		colorChannel.setAttribute("UNIVERSC_0", "789c6a681805231900000000ffff");

		//Create or set the OUTMODE tag
		Element outMode = configuration.getChild("OUTMODE");
		if(outMode == null){
			outMode = new Element("OUTMODE");
			configuration.addContent(outMode);
		}
		outMode.setAttribute("UNIVERSC_0", "789c6a681805231900000000ffff");

		//Create or set the OUTMODELEVEL tag
		Element outModeLevel = configuration.getChild("OUTMODELEVEL");
		if(outModeLevel == null){
			outModeLevel = new Element("OUTMODELEVEL");
			configuration.addContent(outModeLevel);
		}
		outModeLevel.setAttribute("UNIVERSC_0", "789c6a681805231900000000ffff");

		//Create or set the PATCH tag
		Element patch = root.getChild("PATCH");
		if(patch == null){
			patch = new Element("PATCH");
			root.addContent(patch);
		}

		//Create or set the FIXTURES tag
		patch.setAttribute("NBFIXTURE", Fixture.getAllFixtures().size()+"");
		Element fixtures = patch.getChild("FIXTURES");
		if(fixtures == null){
			fixtures = new Element("FIXTURES");
			patch.addContent(fixtures);
		}
		// All old entries are cleared and rebuilt from memory, so fixtures removed since the load
		// do not reappear.
		fixtures.removeContent();
		for (ArrayList<Fixture> group : libraryGroups) {

			//Create new library element
			Element ld = group.get(0).getLibrary().toElement();
			fixtures.addContent(ld);

			for (Fixture groupFixture : group) {

				//Create new fixture element
				Element fxtr = groupFixture.toElement();
				fixtures.addContent(fxtr);
			}
		}

		//Create or set the FIXTUREGROUP tag
		Element fixtureGroupElement = root.getChild("FIXTUREGROUP");
		if(fixtureGroupElement == null){
			fixtureGroupElement = new Element("FIXTUREGROUP");
			root.addContent(fixtureGroupElement);
		}
		// removeContent keeps attributes, and TYPE is set again anyway. The groups are written in
		// the order FixtureGroup.getAll returns them.
		fixtureGroupElement.removeContent();
		fixtureGroupElement.setAttribute("TYPE", "ESA2");
		ArrayList<FixtureGroup> groups = FixtureGroup.getAll();
		for(FixtureGroup fixtureGroup : groups){
			fixtureGroupElement.addContent(fixtureGroup.toElement());
		}

		//Replace the SETTINGS tag
		root.removeChild("SETTINGS");
		// JDOM will not add an element that still has a parent, so it is detached first.
		// removeChild removes only the first SETTINGS child.
		settingsElement.detach();
		root.addContent(settingsElement);

		// Create an XMLOutputter to write the XML document in a pretty format.
		XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat());

		try {
			// On failure the stack trace is only printed, and the save listener gets no call.
			CryptoFileManager.save(xmlOut.outputString(document), file, this, DlmFileManager.getLock(), id);

		} catch (CryptographerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when creating a fixture throws SSLLibraryException. That stops the parse,
	 * but fixtures already created stay. A null document returns true and changes nothing.
	 */
	@Override
	public boolean onDocumentParsed(Document dlm, Element dmx, int id) {

		if(dlm != null) {

			// Stored before the fixtures are read, so it is kept even when the parse later returns
			// false.
			loadedDocument = dlm;

			Element dlmfile = dlm.getRootElement();
			SslLibrary ssl = null;
			Element patch  = dlmfile.getChild("PATCH");

			hasSettings = dlmfile.getChild("SETTINGS") != null ? true : false;

			if(patch != null){

				Element fixtures = patch.getChild("FIXTURES");
				if (fixtures != null) {

					for (Element e : fixtures.getChildren()) {

						if (e.getName().equals("SSLLIBRARY")) {

							ssl = new SslLibrary();
							ssl.parseElement(e);

						} else if (e.getName().equals("FIXTURE")) {

							// A FIXTURE that comes before any SSLLIBRARY is skipped.
							if (ssl != null) {
								try {

									Fixture fixture = null;
									// With an INDEX attribute, the fixture is created at that
									// position. A non-numeric value makes parseInt throw
									// NumberFormatException, which the catch below does not
									// handle.
									if(e.getAttributeValue("INDEX") != null) {
										fixture = Fixture.createAtIndex(ssl, Integer.parseInt(e.getAttributeValue("INDEX")));
									}else{
										fixture = Fixture.create(ssl);
									}

									fixture.load(e);

								} catch (SSLLibraryException exception) {
									return false;
								}
							}
						}
					}
					// The count includes any fixtures kept from before when loadFile was told to
					// keep them.
					Log.d(SdkConstants.LOG_TAG, "Total of " + Fixture.getAllFixtures().size() + " fixture(s) loaded.");
				}
			}

			Element fixtureGroups = dlmfile.getChild("FIXTUREGROUP");
			if(fixtureGroups != null) {

				for (Element e : fixtureGroups.getChildren()) {

					// Only GROUP children are read. Each new group is given its element and is not
					// stored here.
					if (e.getName().equals("GROUP")) {

						FixtureGroup group = new FixtureGroup();
						group.load(e);
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onDataWritten(File file, int i) {

		Log.d(SdkConstants.LOG_TAG, "Dlm file is "+file.getName()+" saved with success");

		if(saveListener != null){
			saveListener.onSaved(this, file, i);
		}
	}

	@Override
	public void onParseError(XMLManagerException exception, int id) {

		Log.e(SdkConstants.LOG_TAG, "Error to load dlm file");
		listener.onError(exception, id);
	}

	@Override
	public void onParseCompleted(Document document, Element element, int i) {

		Log.d(SdkConstants.LOG_TAG, "Dlm file loaded with success");
		listener.onLoaded(this, i);
	}

	/**
	 * The settings element is static, so overlapping saves share the value set last.
	 */
	public static void saveFile(File aFile, DlmSaveListener listener, int id, Element settings) {

		DlmFileManager dlmFileManager = new DlmFileManager();
		dlmFileManager.saveListener = listener;
		DlmFileManager.settingsElement = settings;
		XmlFileManager.save(aFile, loadedDocument, dlmFileManager, id);
	}
}
