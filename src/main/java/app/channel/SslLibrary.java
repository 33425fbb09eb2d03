/*
 * Holds one fixture library parsed from an XML definition, along with class-wide registries of
 * brands, loaded libraries and pending load requests. loadLibrary registers a LoadListener under
 * an id and hands the file to CryptoFileManager with this library as its listener. The decrypted
 * text then goes to XmlFileManager, whose callbacks fill the library through parseElement and
 * notify the listener with the same id. The brand registry buckets brands by the upper-case first
 * letter of their name. The background tasks read that registry from a JSON brand list or write it
 * back to one.
 */
package app.channel;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.jdom2.Document;
import org.jdom2.Element;

import library.AdapterCallback;
import library.LibraryEntry;
import app.crypto.CryptoFileListener;
import app.crypto.CryptoFileManager;
import app.logging.SdkConstants;
import app.network.NetworkUtils;
import app.xml.SettingsParseListener;
import app.xml.XmlFileManager;
import project.gartaro.dassdk.core.ssl.SSLLibraryException;
import project.gartaro.dassdk.crypto.CryptographerException;
import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.resources.exceptions.SdkException;
import project.gartaro.dassdk.xml.XMLManagerException;

/**
 * One SSL fixture library parsed from XML, plus static registries of brands, loaded libraries and
 * pending load listeners. Each instance receives its own read and parse callbacks as the
 * CryptoFileListener and SettingsParseListener.
 */
public class SslLibrary implements CryptoFileListener, SettingsParseListener
{
    /**
     * Shared by the ObjectMappers of ParseTask and SaveTask; the pattern puts the hour directly
     * after the year with no separator.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyyHH:mm:ss", Locale.getDefault());

    /*
     * Brands grouped by the upper-case first letter of their name.
     */
    private static HashMap<String, HashMap<String, AdapterCallback>> brands = new HashMap<String, HashMap<String, AdapterCallback>> ();

    /*
     * Map containing the loaded SSL libraries, keyed by file path.
     */
    private static HashMap<String, SslLibrary> loadedLibraries = new HashMap<String, SslLibrary> ();

    /*
     * Load listeners waiting for the library with the given id.
     */
    private static HashMap<Integer, LoadListener> listeners = new HashMap<Integer, LoadListener> ();

    /**
     * Handed to CryptoFileManager.load for every library load; the static synchronized methods
     * lock on SslLibrary.class instead, not on this lock.
     */
    private static ReentrantLock lock = new ReentrantLock ();

    /**
     * The six pan and tilt values are set only from SSLPROPERTIES attributes in parseElement.
     */
    private int panAmplitude;
    private int tiltAmplitude;
    private boolean invertPan;
    private boolean invertTilt;
    private int panCenter;
    private int tiltCenter;

    /*
     * Reference to the JDom Representation containing the Definition
     */
    private Element definition;

    /**
     * The private constructor sets a placeholder here; parseElement overwrites it with the
     * SSLRDMFIXTURENAME attribute, which may be null.
     */
    private String fixtureName = null;

    /**
     * Second-to-last path segment of the library file; getName uses it as the key into the brand
     * registry, and it stays empty for the public constructor.
     */
    private String brand = "";
    /**
     * Last path segment of the file, replaced by the tail of the SSLNAME attribute when
     * parseElement finds one.
     */
    private String sslname = "";
    /**
     * Stays empty when the definition has no SSLLAMPTYPE attribute.
     */
    private String lampType = "";

    /*
     * List containing the modes available for this SSL
     */
    private ArrayList<ArrayList<ChannelInfo>> modes;

    /*
     * List containing the beams available for this SSL
     */
    private ArrayList<RangeConfig> beams;

    /*
     * Reference for the SSL Libs file
     */
    private File sslFile;

    /**
     * With no file, parseElement neither derives a fixture name from a path nor registers the
     * library in loadedLibraries, and the brand stays empty.
     */
    public SslLibrary ()
    {
        this.modes = new ArrayList<ArrayList<ChannelInfo>> ();
        this.beams = new ArrayList<RangeConfig> ();
    }

    /**
     * Return true if the mode number is in the range (0 to Number of possible mode number)
     * @param mode The mode number you want
     * @return Return true if the mode number is correct
     */
    public boolean isValidMode(int mode)
    {
        // Valid modes run from 0 to size minus 1, so with 3 modes, 2 is valid and 3 is not, and a
        // library with no modes accepts nothing.
        int s = modes.size ();

        if (mode >= 0)
        {
            if (mode < s)
                return (true);

            else
                return (false);
        }
        else
            return (false);
    }

    public void parseElement(Element sslLibraryElement)
    {
        // Keeps a parentless copy, so the caller's document is left untouched and toElement can
        // hand this copy out later.
        this.definition = sslLibraryElement.clone ();
        this.definition.detach ();

        //Get the file name attribute for this library
        String brand = this.definition.getAttributeValue ("SSLNAME");
        // Keeps the text after the last slash; with no slash lastIndexOf gives -1 and the whole
        // value is kept, so "lib/Acme/Spot.ssl" gives "Spot.ssl" and "Spot.ssl" stays "Spot.ssl".
        if (brand != null)
            this.sslname = brand.substring (brand.lastIndexOf ("/") + 1, brand.length ());

        // SSLPROPERTIES must be present, since the next step reads its attributes without a null
        // check.
        Element sslPropertiesElement = this.definition.getChild ("SSLPROPERTIES");

        //Get the fixture name of this library
        this.fixtureName = sslPropertiesElement.getAttributeValue ("SSLRDMFIXTURENAME");

        // Integer.parseInt throws NumberFormatException when an amplitude or center attribute is
        // missing or not an integer, while Boolean.parseBoolean gives false for a missing value or
        // anything other than "true" in any case.
        this.panAmplitude = Integer.parseInt (sslPropertiesElement.getAttributeValue ("SSLAMPLIPAN"));
        this.tiltAmplitude = Integer.parseInt (sslPropertiesElement.getAttributeValue ("SSLAMPLITILT"));
        this.invertPan = Boolean.parseBoolean (sslPropertiesElement.getAttributeValue ("SSLINVPAN"));
        this.invertTilt = Boolean.parseBoolean (sslPropertiesElement.getAttributeValue ("SSLINVTILT"));
        this.panCenter = Integer.parseInt (sslPropertiesElement.getAttributeValue ("SSLPANCENTER"));
        this.tiltCenter = Integer.parseInt (sslPropertiesElement.getAttributeValue ("SSLTILTCENTER"));
        this.lampType = sslPropertiesElement.getAttributeValue ("SSLLAMPTYPE", "");

        // With no fixture name attribute, the file name minus its extension is used, so
        // "/libs/Acme/Spot.ssl" gives "Spot".
        if (this.fixtureName == null && this.sslFile != null)
        {
            String name = this.sslFile.getAbsolutePath ();
            this.fixtureName = name.substring (name.lastIndexOf ("/") + 1, name.lastIndexOf ("."));
        }

        //Get the beams of this library
        Element beamElement = sslPropertiesElement.getChild ("SSLBEAMS");
        // Beams are optional; each child needs SSLBEAMPOSX and SSLBEAMPOSY as decimal numbers, or
        // Double.valueOf throws.
        if (beamElement != null)
        {
            for (Element element : beamElement.getChildren ())
            {
                RangeConfig config = new RangeConfig (Double.valueOf (element.getAttributeValue ("SSLBEAMPOSX")), Double.valueOf (element.getAttributeValue ("SSLBEAMPOSY")));

                this.beams.add (config);
            }
        }

        //Get the channels of each mode
        Element modes = this.definition.getChild ("SSLMODES");

        if (modes != null)
        {
            // Each child of SSLMODES becomes one mode in document order, so a mode number passed
            // to getModeBeams or getModeSize is its position here.
            for (Element channels : modes.getChildren ())
            {
                ArrayList<ChannelInfo> channelsList = new ArrayList<ChannelInfo> ();

                List<Element> channelList = channels.getChildren ();

                // Channel indices restart at 0 in every mode and follow the child order.
                int i = 0;
                for (Element channel : channelList)
                {
                    channelsList.add (new ChannelInfo (channel, i));
                    i++;
                }

                this.modes.add (channelsList);
            }
        }

        // Keyed by absolute path, so loading the same file again replaces the earlier instance.
        if (this.sslFile != null)
            loadedLibraries.put (this.sslFile.getAbsolutePath (), this);

        // getName goes through the brand registry, so the log shows the registered brand name when
        // one exists.
        Log.d (SdkConstants.LOG_TAG, "Load library " + this.getName () + "/" + this.getFileName ());
    }

    /**
     * Check if online and, if so, start the library list task.
     * @param context The Context of your application. It is used to get information about de connectivity status.
     * @param listener A listener notified of failures.
     */
    public static void checkAndDownload(Context context, ErrorListener listener)
    {
        // When offline, the listener gets a noInternetConnection NetworkException and no task
        // starts; a null listener means the failure goes unreported.
        if (NetworkUtils.isNetworkAvailable (context))
            new LibraryListTask(listener).execute();
        else if (listener != null)
            listener.onFailure(new NetworkException(NetworkException.noInternetConnection));
    }

    /**
     * Returns the live map rather than a copy, so callers must synchronize on SslLibrary.class
     * while iterating, as SaveTask does.
     */
    static HashMap<String, HashMap<String, AdapterCallback>> getBrandMap()
    {
        return brands;
    }

    public static synchronized void addBrand(AdapterCallback brand)
    {
        // The bucket key is the upper-cased first letter, so "acme" and "Acme" both land in "A"
        // but stay separate entries; an empty name makes substring throw
        // StringIndexOutOfBoundsException.
        String letter = brand.getName().substring(0, 1);
        if (!brands.containsKey(letter.toUpperCase()))
            brands.put(letter.toUpperCase(), new HashMap<String, AdapterCallback>());

        HashMap<String, AdapterCallback> brand2 = brands.get(letter.toUpperCase());

        // On a duplicate name the brand already registered is kept and the new object is dropped.
        if (!brand2.containsKey(brand.getName()))
            brand2.put(brand.getName(), brand);
    }

    /**
     * Add a library entry to an existing brand of the static map.
     * @param llibrary The LibraryEntry that you want to add in the brand
     * @param brand The brand name.
     */
    public static synchronized void addBrandItem(LibraryEntry llibrary, String brand)
    {
        // The entry is silently dropped when no brand has exactly this name; the lookup is
        // case-sensitive within the letter bucket.
        if (brands.get(brand.substring(0, 1).toUpperCase()) == null)
            return;

        if (!brands.get(brand.substring(0, 1).toUpperCase()).containsKey(brand))
            return;

        brands.get(brand.substring(0, 1).toUpperCase()).get(brand).addEntry(llibrary);
    }

    /**
     * Clear all the Brands library store in the application.
     */
    public static synchronized void clearBrands()
    {
        brands.clear();
    }

    /**
     * Find and return the Brand object by is name.
     * @param brandName Brand name you want to get
     * @return The Brand object searched.
     */
    public static synchronized AdapterCallback findBrand(String brandName)
    {
        // Returns null for an unknown name; an empty name throws from substring before any lookup.
        if (brands.get(brandName.substring(0, 1).toUpperCase()) == null)
            return null;

        if (!brands.get(brandName.substring(0, 1).toUpperCase()).containsKey(brandName))
            return null;

        return brands.get(brandName.substring(0, 1).toUpperCase()).get(brandName);
    }

    /**
     * Return all the Brand store in the library, sorted by name.
     * @return The list of all the Brand store in the library.
     */
    public static synchronized ArrayList<AdapterCallback> getAllBrands()
    {
        ArrayList<AdapterCallback> result = new ArrayList<AdapterCallback> ();

        // HashMap iteration order is unspecified, so the flattened list is only ordered by the
        // case-insensitive sort that follows.
        for (Map.Entry<String, HashMap<String, AdapterCallback>> entry1 : brands.entrySet())
        {
            Map<String, AdapterCallback> brandsByName = entry1.getValue();
            for (AdapterCallback brand : brandsByName.values())
                result.add(brand);
        }

        Collections.sort(result, new Comparator<AdapterCallback>() {
            @Override
            public int compare(AdapterCallback lhs, AdapterCallback rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        return (result);
    }

    /**
     * The same lock is handed to CryptoFileManager.load in loadLibrary.
     */
    public static ReentrantLock getLock()
    {
        // Returns the same lock for every caller.
        return lock;
    }

    /*
     * Return an ArrayList containing all the brands names
     * It is sorted alphabetically
     */
    public static synchronized ArrayList<String> getBrandNames()
    {
        ArrayList<String> stringSsl = new ArrayList<String> ();

        for (Map.Entry<String, HashMap<String, AdapterCallback>> entry1 : brands.entrySet())
        {
            Map<String, AdapterCallback> brandsByName = entry1.getValue();
            for (String brandName : brandsByName.keySet ())
                stringSsl.add (brandName);
        }

        // The list is a new copy, so sorting it leaves the registry unchanged.
        Collections.sort (stringSsl, String.CASE_INSENSITIVE_ORDER);

        return (stringSsl);
    }

    /**
     * Get information from the json list brand file.
     * @param file The file to read
     * @param listener A listener to detect all the step to parse the file.
     */
    public static void readBrands(File file, ParseListener listener)
    {
        // AsyncTask.execute must be called on the main thread; ParseTask adds the brands it reads
        // to the registry and reports through the listener.
        new ParseTask(listener).execute(file);
    }

    /**
     * Read a SSL library file.
     * @param sslFile The SSL file to read
     * @param listener The Listener to check if the action is done.
     * @param id An id for this load request, used to find its listener.
     */
    public static void loadLibrary(File sslFile, LoadListener listener, int id)
    {
        // The second argument keeps the last slash, so "/libs/Acme/Spot.ssl" gives "/Spot.ssl" as
        // the placeholder fixture name until parseElement replaces it.
        SslLibrary library = new SslLibrary (sslFile, sslFile.getAbsolutePath ().substring (sslFile.getAbsolutePath ().lastIndexOf ("/"), sslFile.getAbsolutePath ().length ()));

        // The listener is stored under its id before the load starts, as the callbacks run during
        // the load. Each callback removes it on its first notification, so a registration is
        // notified at most once.
        listeners.put(id, listener);
        try
        {
            // This library is the CryptoFileListener, so the outcome arrives through onDataRead,
            // onParseError and onParseCompleted. The id is passed through so those callbacks can
            // find the matching LoadListener.
            CryptoFileManager.load(new FileInputStream(sslFile), library, getLock(), id);
        } catch (CryptographerException e) {
            // The registration is removed before the error is reported, so no later callback for
            // this id can notify the listener again.
            listeners.remove(id);
            if (listener != null)
                listener.onLoadError(e, id);
        } catch (FileNotFoundException e) {
            listeners.remove(id);
            if (listener != null)
                listener.onLoadError(new FileManagerException(FileManagerException.fileNotFound, e.getMessage()), id);
        }
    }

    /*
     * Save the brand list as JSON in the given file
     */
    public static void saveBrands(File file, SaveListener listener)
    {
        // Like readBrands, this runs on a background task, and the listener hears the outcome from
        // that task's thread.
        new SaveTask(listener).execute(file);
    }

    @Override
    public boolean onDocumentParsed(Document jdomDocument, Element element, int id)
    {
        // The definition is expected as the SSLLIBRARY child of the parsed root; parseElement
        // throws if that child is absent.
        this.parseElement(element.getChild("SSLLIBRARY"));
        return true;
    }

    @Override
    public void onDataRead(String xmlString, int id)
    {
        // An empty decrypted string is reported as a corrupted file, and the listener is removed
        // so it is notified only once.
        if (xmlString.length() == 0)
        {
            if (listeners.containsKey(id))
                listeners.remove(id).onLoadError(new SSLLibraryException(SdkException.exceptionOccurred, "File is corrupted."), id);
        }

        try
        {
            // This library is also the SettingsParseListener, so the parse result comes back
            // through onDocumentParsed, onParseCompleted or onParseError with the same id.
            XmlFileManager.parse(xmlString, this, id);
        } catch (XMLManagerException e) {
            if (listeners.containsKey(id))
                listeners.remove(id).onLoadError(e, id);
        }
    }

    @Override
    public void onDataWritten(File file, int id)
    {

    }

    @Override
    public void onParseCompleted(Document jdomDocument, Element rootElement, int id)
    {
        // Success is only reported if the id is still registered, so an id that has already had an
        // error is not notified again.
        if (listeners.containsKey(id))
            listeners.remove(id).onLoaded(this, id);
    }

    @Override
    public boolean equals (Object o)
    {
        // Object.equals is identity, so the same instance is equal to itself without further
        // checks.
        if (super.equals (o))
            return (true);

        if (!(o instanceof SslLibrary))
            return (false);

        SslLibrary other = (SslLibrary) o;

        // Names are compared through getName, so two libraries match when their brands resolve to
        // the same registered name.
        if (!other.getName ().equals (this.getName ()))
            return (false);

        // Fixture names must both be null or be equal strings.
        if (other.getFixtureName () != null)
        {
            if (!other.getFixtureName ().equals (this.getFixtureName ()))
                return (false);
        }
        else if (this.getFixtureName () != null)
            return (false);

        // Beams, lamp type and the pan and tilt values take no part in equality; only modes,
        // channel counts and preset counts are compared.
        if (other.getModeCount () != this.getModeCount ())
            return (false);

        // The range check cannot fail here because both mode counts were just found to be equal,
        // so the catch only guards the declared exception.
        for (int i = 0; i < other.getModeCount (); i++)
        {
            try {
                ArrayList<ChannelInfo> otherChannels = other.getModeBeams (i);
                ArrayList<ChannelInfo> channels = this.getModeBeams (i);

                if (otherChannels.size () != channels.size())
                    return (false);

                for (int j = 0; j < otherChannels.size (); j++)
                {
                    ChannelInfo otherChannel = otherChannels.get (j);
                    ChannelInfo channel = channels.get (j);
                    // Channels are paired by position and only their preset counts are compared,
                    // so two modes with differently named channels can still be equal.
                    if (otherChannel.getPresets ().size () != channel.getPresets ().size ())
                        return (false);
                }
            } catch (SSLLibraryException e) {
                e.printStackTrace();
                return (false);
            }
        }

        return (true);
    }

    @Override
    public void onParseError(XMLManagerException e, int id)
    {
        // The listener is removed on its first notification, and the error is also printed to
        // standard output.
        if (listeners.containsKey(id))
            listeners.remove(id).onLoadError(e, id);

        System.out.println("Error   : " + e.toString());
    }

    public int getModeSize(int mode) throws SSLLibraryException
    {
        // With 3 modes, 3 or more gives modeTooHigh and the message says to choose between 0 and
        // 2; with no modes, every non-negative index fails as too high.
        if (mode >= this.modes.size ())
            throw new SSLLibraryException (SSLLibraryException.modeTooHigh, "For this library (" + this.getFixtureName () + "), please select a mode between 0 and " + (this.modes.size () - 1));

        else if (mode < 0)
            throw new SSLLibraryException (SSLLibraryException.modeNegative, "For this library (" + this.getFixtureName () + "), please select a mode between 0 and " + (this.modes.size () - 1));

        // The result is the channel count of that mode.
        return this.modes.get (mode).size ();
    }

    public int getModeCount ()
    {
        return (this.modes.size ());
    }

    /*
     * Returns the detached definition element, with its SSLNAME attribute set
     */
    public Element toElement ()
    {
        // Detaching again lets the caller attach the element to a new document; the stored element
        // itself is returned, so the caller's changes also reach this library.
        this.definition.detach ();

        // SSLNAME is written only when missing, so a definition that had one keeps its original
        // path.
        if (this.definition.getAttributeValue ("SSLNAME") == null)
            this.definition.setAttribute ("SSLNAME", this.sslname);

        return (this.definition);
    }

    public String getName()
    {
        // Locks on the class, as the static brand methods do, so the registry cannot change
        // between the checks and the lookup.
        synchronized (SslLibrary.class)
        {
            // Checking for an empty brand avoids substring throwing; if any check fails, the raw
            // brand string from the path is returned.
            if (brands.size () > 0 && !this.brand.equals ("") && brands.get(this.brand.substring(0, 1).toUpperCase()) != null)
            {
                if (brands.get(this.brand.substring(0, 1).toUpperCase()).containsKey(this.brand))
                    return brands.get(this.brand.substring(0, 1).toUpperCase()).get(this.brand).getName();
            }
        }

        return this.brand;
    }

    /**
     * Returns the channels info of a mode
     * @param mode The mode number you want
     * @return The informations on mode channels
     * @throws SSLLibraryException Throws if the mode number is out of range
     */
    public ArrayList<ChannelInfo> getModeBeams(int mode) throws SSLLibraryException
    {
        // The check matches getModeSize; the list returned is the library's own list, so changing
        // it changes the mode.
        if (mode >= this.modes.size ())
            throw new SSLLibraryException (SSLLibraryException.modeTooHigh, "For this library (" + this.getFixtureName () + "), please select a mode between 0 and " + (this.modes.size () - 1));

        else if (mode < 0)
            throw new SSLLibraryException (SSLLibraryException.modeNegative, "For this library (" + this.getFixtureName () + "), please select a mode between 0 and " + (this.modes.size () - 1));

        return (this.modes.get (mode));
    }

    public String getLampType ()
    {
        return (this.lampType);
    }
    public String getFileName ()
    {
        // Either the last path segment from the constructor or the SSLNAME tail set by
        // parseElement.
        return this.sslname;
    }
    public String getFixtureName ()
    {
        return (this.fixtureName);
    }

    @Override
    public String toString()
    {
        // Prints a header, then "Mode" followed by each channel's own text for every mode, in
        // parse order.
        String result = "*** SSL " + this.fixtureName + " ***\n";

        for (ArrayList<ChannelInfo> channels : this.modes)
        {
            result += "Mode\n";
            for (ChannelInfo channel : channels)
                result += channel.toString ();
        }

        result += "--------------------------------------";

        return (result);
    }

    /**
     * Create a library for the given file
     * The brand and file name are taken from the last two parts of the path
     */
    private SslLibrary (File sslFile, String fixtureName)
    {
        // This placeholder is replaced once parseElement runs.
        this.fixtureName = fixtureName;
        this.sslFile = sslFile;

        this.modes = new ArrayList<ArrayList<ChannelInfo>> ();
        this.beams = new ArrayList<RangeConfig> ();

        if (this.sslFile != null)
        {
            // The path is split on the platform separator; "/libs/Acme/Spot.ssl" gives brand
            // "Acme" and sslname "Spot.ssl", while a single-segment path leaves both empty.
            String path[] = this.sslFile.getPath().split(File.separator);

            if(path.length > 1)
            {
                this.brand = path[path.length - 2];
                this.sslname = path[path.length - 1];
            }
        }
    }

    /**
     * Reads the JSON brand list on a background thread and registers each brand through addBrand;
     * every listener callback runs on that background thread.
     */
    private static class ParseTask extends AsyncTask<File, Void, Boolean>
    {
        private ParseListener listener;

        public ParseTask(ParseListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(File... file)
        {
            return parseFile(file);
        }
        private Boolean parseFile(File[] fileS)
        {
            // Exactly one file is required; otherwise onError and onFinish both get null.
            if (fileS.length != 1)
            {
                if (this.listener != null)
                {
                    this.listener.onError(null, new FileManagerException(FileManagerException.wrongFileCount, "Please pass 1 file in attribute"));
                    this.listener.onFinish(null);
                }
                return (false);
            }
            File file = fileS[0];

            // onStart comes before the null check, so a null file still gets onStart(null), then
            // onError and onFinish(null).
            if (this.listener != null)
                this.listener.onStart(file);

            if (file == null)
            {
                if (this.listener != null)
                {
                    this.listener.onError(null, new FileManagerException(FileManagerException.nullFile, ""));
                    this.listener.onFinish(null);
                }
                return (false);
            }

            boolean success = true;
            FileInputStream streamDevice = null;
            try
            {
                streamDevice = new FileInputStream(file);

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.setDateFormat(dateFormat);
                // A streaming parser is used, so the file is read one token at a time rather than
                // loaded as a tree.
                JsonParser parser = objectMapper.getFactory().createParser(streamDevice);

                JsonToken jsonToken; //type of a given token

                AdapterCallback adapterAV = null;

                String currentName = "";

                // Only the listBrand field is handled; other names reached at this level are
                // passed over.
                while (parser.nextToken() != JsonToken.END_OBJECT && parser.nextToken() != null)
                {
                    currentName = parser.getCurrentName();

                    if (currentName != null)
                    {
                        if (currentName.equals("listBrand"))
                        {
                            // Steps over the START_ARRAY of listBrand, so the first token read
                            // below is the START_OBJECT of the first brand.
                            parser.nextToken();
                            jsonToken = parser.nextToken();

                            String name = "";
                            String date = "";
                            String contact = "";
                            String downloadLink = "";
                            int sizeFile = 0;

                            // Walks the brand objects; each brand's name creates its
                            // AdapterCallback, and the closing brace of the object registers it.
                            while (jsonToken != JsonToken.END_ARRAY && jsonToken != null)
                            {
                                if (jsonToken == JsonToken.START_OBJECT) //{
                                {
                                    //Ignoring this token
                                }
                                else if (jsonToken == JsonToken.FIELD_NAME) //JSON key
                                {
                                    currentName = parser.getText();
                                }
                                else if (jsonToken == JsonToken.VALUE_STRING) //JSON value
                                {
                                    // A name at brand level starts a new brand; any entry seen
                                    // before it is not attached to this brand.
                                    if (currentName.equals("name"))
                                        adapterAV = new AdapterCallback(parser.getText());
                                }
                                else if (jsonToken == JsonToken.START_ARRAY)
                                {
                                    // This nested array holds the brand's entries; each entry's
                                    // closing brace builds one LibraryEntry from the values
                                    // gathered so far.
                                    while (jsonToken != JsonToken.END_ARRAY)
                                    {
                                        if (jsonToken == JsonToken.START_OBJECT) //{
                                        {
                                            //Ignoring this token
                                        }
                                        else if (jsonToken == JsonToken.FIELD_NAME) //JSON key
                                        {
                                            currentName = parser.getText();
                                        }
                                        else if (jsonToken == JsonToken.VALUE_STRING) //JSON value
                                        {
                                            if (currentName.equals("name"))
                                                name = parser.getText();
                                            else if (currentName.equals("date"))
                                                date = parser.getText();
                                            else if (currentName.equals("contact"))
                                                contact = parser.getText();
                                            else if (currentName.equals("downloadLink"))
                                                downloadLink = parser.getText();
                                            else if (currentName.equals("localFile"))
                                                parser.getText();
                                            else if (currentName.equals("sizeFile"))
                                                sizeFile = Integer.parseInt(parser.getText());
                                        }
                                        else if (jsonToken == JsonToken.VALUE_NUMBER_INT) //Int value
                                        {
                                            if (currentName.equals("sizeFile"))
                                                sizeFile = parser.getIntValue();
                                        }
                                        else if (jsonToken == JsonToken.END_OBJECT) //}
                                        {
                                            if (adapterAV != null)
                                                adapterAV.addEntry(new LibraryEntry(name, date, contact, downloadLink, sizeFile, adapterAV));
                                        }
                                        jsonToken = parser.nextToken ();
                                    }
                                }
                                else if (jsonToken == JsonToken.END_OBJECT) //}
                                {
                                    // Clearing adapterAV makes sure a brand is registered only
                                    // once and that the next brand starts empty.
                                    if (adapterAV != null) {
                                        SslLibrary.addBrand(adapterAV);
                                        adapterAV = null;
                                    }
                                }
                                jsonToken = parser.nextToken();
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                // Malformed JSON also ends up here, since Jackson's parse errors are IOExceptions;
                // brands registered before the error stay in the registry.
                exception.printStackTrace();
                success = false;
                if (this.listener != null)
                    this.listener.onError(null, new FileManagerException(FileManagerException.readError, exception.getLocalizedMessage()));
            } finally {
                // The stream is closed on both paths; a failure while closing is only printed.
                try {
                    if (streamDevice != null)
                        streamDevice.close ();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // After a read error the finish callback gets no file
            if (this.listener != null)
                this.listener.onFinish(success ? file : null);
            return (success);
        }
    }

    /**
     * onFinish gets the file on success and null after any error.
     */
    public interface ParseListener
    {
        public void onStart(File file);
        public void onFinish(File file);
        public void onError(File file, SdkException exception);
    }

    /**
     * Writes the brand registry to the given file as a JSON object with a listBrand array, using
     * each brand's own toJson output.
     */
    private static class SaveTask extends AsyncTask<File, Void, Boolean>
    {
        private SaveListener listener;

        public SaveTask(SaveListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(File... file)
        {
            return writeFile(file);
        }
        private Boolean writeFile(File[] fileS)
        {
            // Bad arguments give both onSaveError and onSaved(null), while a write failure later
            // gives only onSaveError.
            if (fileS.length != 1)
            {
                if (this.listener != null)
                {
                    this.listener.onSaveError(null, new FileManagerException(FileManagerException.wrongFileCount, "Please pass 1 file in attribute"));
                    this.listener.onSaved(null);
                }
                return (false);
            }
            File file = fileS[0];

            if (file == null)
            {
                if (this.listener != null)
                {
                    this.listener.onSaveError(null, new FileManagerException(FileManagerException.nullFile, ""));
                    this.listener.onSaved(null);
                }
                return (false);
            }
            ObjectNode node;

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setDateFormat(dateFormat);

            ArrayNode nodeArrayBrand = objectMapper.createArrayNode();

            // The class lock keeps addBrand and clearBrands from changing the registry while it is
            // being copied into JSON nodes.
            synchronized (SslLibrary.class)
            {
                for (Map.Entry<String, HashMap<String, AdapterCallback>> entry1 : SslLibrary.getBrandMap().entrySet())
                {
                    Map<String, AdapterCallback> brandsByName = entry1.getValue();
                    for (AdapterCallback brand : brandsByName.values())
                        nodeArrayBrand.add (brand.toJson(objectMapper));
                }
            }
            node = objectMapper.createObjectNode();
            node.putPOJO("listBrand", nodeArrayBrand);

            boolean success = true;
            try {
                // writeValue creates or overwrites the file in a single call.
                objectMapper.writeValue(file, node);
            } catch (IOException exception) {
                exception.printStackTrace();
                success = false;
            }

            // The callbacks run on the task's background thread.
            if (this.listener != null) {
                if (success)
                    this.listener.onSaved(file);
                else
                    this.listener.onSaveError(file, new FileManagerException(FileManagerException.IO_ERROR, ""));
            }

            return (success);
        }
    }

    public interface SaveListener
    {
        public void onSaved(File file);
        public void onSaveError(File file, SdkException exception);
    }

    /**
     * Both callbacks carry the id given to loadLibrary, so one listener can tell concurrent loads
     * apart.
     */
    public interface LoadListener
    {
        public void onLoaded(SslLibrary library, int id);
        public void onLoadError(SdkException exception, int id);
    }

    /**
     * Used by checkAndDownload; it is the only path to report that the device is offline.
     */
    public interface ErrorListener
    {
        public void onFailure(SdkException exception);
    }
}
