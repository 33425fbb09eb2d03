/*
 * Fetches the library list over HTTP on a background thread and rebuilds the shared brand registry
 * in SslLibrary from the JSON reply. doInBackground resolves the URL through ServiceHosts, follows
 * at most one redirect by hand, then reads the body token by token with a Jackson streaming
 * parser. Each object in the librariesSSL array becomes a LibraryEntry attached to the
 * AdapterCallback for its brand, and the brand is created the first time it appears. The outcome
 * reaches the caller only through the ErrorListener: a null argument after parsing, or a
 * NetworkException or SdkException when a step throws.
 */
package app.channel;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import library.AdapterCallback;
import library.LibraryEntry;
import app.http.ServiceHosts;
import app.logging.SdkConstants;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * The Boolean result is true when the whole response was parsed and false when any exception was
 * caught.
 */
class LibraryListTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Passed through ServiceHosts.resolve before each connection is opened.
     */
    static String librariesUrl = "https://library-server.example/?action=LibrarySSL_getLibraries";

    /**
     * May be null; every call on it is guarded.
     */
    SslLibrary.ErrorListener listener;

    public LibraryListTask(SslLibrary.ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Declared outside the try so the finally block can disconnect it on any path.
        HttpURLConnection urlConnection = null;


        try {
            URL url = new URL(ServiceHosts.resolve(librariesUrl));
            urlConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request; any non-200 code other than the three redirect
            // codes falls through, and getInputStream throws for 4xx and 5xx statuses.
            int code = urlConnection.getResponseCode();

            if (code!=200){
                if (code == HttpURLConnection.HTTP_MOVED_TEMP
                        || code == HttpURLConnection.HTTP_MOVED_PERM
                        || code == HttpURLConnection.HTTP_SEE_OTHER){
                    // Only one hop is followed, and the new connection's status is not checked
                    // before its body is read.
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(ServiceHosts.resolve(newUrl)).openConnection();

                }
            }
            InputStream in = urlConnection.getInputStream();


            // create jsonparser object
            ObjectMapper mapper = new ObjectMapper();
            // configure mapper if necessary
            mapper.setDateFormat(SslLibrary.dateFormat);


            // The mapper only supplies its factory here; the parser reads the stream without
            // building a tree.
            JsonParser jp = mapper.getFactory().createParser(in);
            // Clearing first makes a refresh replace brands rather than add to them, but a later
            // failure can leave the registry empty or partly filled.
            SslLibrary.clearBrands();
            // advance stream to the root object first:
            jp.nextToken();
            String fieldname = null;
            while (jp.nextToken() != JsonToken.END_OBJECT) {

                fieldname = jp.getCurrentName();

                // The parser sits on the field name here; the array loop's first nextToken moves
                // to START_ARRAY, which the record loop steps past as if it were a record start.
                if ("librariesSSL".equals(fieldname)) {

                    String name = "";
                    String brand = "";
                    String type = "";
                    String date = "";
                    String contact = "";
                    String downloadPath = "";
                    Integer size = 0;

                    JsonToken jsonToken = null;

                    while (jp.nextToken() != JsonToken.END_ARRAY) {

                        // Each record starts from these defaults, so a missing field gives an
                        // empty string or a size of 0 instead of the previous record's value.
                        size = 0;
                        downloadPath = "";

                        name = "";
                        brand = "";
                        type = "";
                        date = "";
                        contact = "";

                        jsonToken = null;

                        // Runs over one record's tokens until its END_OBJECT. Trace for the first
                        // record: START_ARRAY matches no branch and advances to START_OBJECT, then
                        // FIELD_NAME, then its value.
                        while (!(jsonToken == JsonToken.END_OBJECT))
                        {
                            // continue skips the nextToken at the bottom, so the FIELD_NAME that
                            // follows is examined on the next pass.
                            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                                jp.nextToken();
                                continue;
                            }
                            if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                                // The name is kept for the next pass, because its value token only
                                // arrives on the following iteration.
                                fieldname = jp.getText();
                            }
                            if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
                                if (fieldname.equals("name")) {
                                    name = jp.getText();
                                } else if (fieldname.equals("brand")) {
                                    brand = jp.getText();
                                } else if (fieldname.equals("type")) {
                                    type = jp.getText();
                                } else if (fieldname.equals("date")) {
                                    date = jp.getText();
                                } else if (fieldname.equals("contact")) {
                                    contact = jp.getText();
                                } else if (fieldname.equals("downloadPath")) {
                                    downloadPath = jp.getText();
                                } else if (fieldname.equals("size")) {
                                    Log.e("fieldname: ", fieldname);
                                    try {
                                        // A quoted size such as "2048" is parsed here; an
                                        // unparsable one is logged and leaves size at 0.
                                        size = Integer.parseInt(jp.getText());
                                    } catch (Exception e) {
                                        Log.e(SdkConstants.LOG_TAG, e.getMessage() + "");
                                    }
                                }
                            } else if (jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT
                                    && fieldname.equals("size")) {
                                // Unquoted integer sizes take this branch; other value types, such
                                // as floats or booleans, are ignored for every field.
                                size = jp.getIntValue();
                            }

                            jsonToken = jp.nextToken();

                            if (jsonToken == JsonToken.END_OBJECT) {


                                // Records whose type is "1" are dropped; all others are filed
                                // under their brand.
                                if (!type.equals("1")) {
                                    if (SslLibrary.findBrand(brand) == null) {
                                        SslLibrary.addBrand(new AdapterCallback(brand));
                                    }
                                    // Looked up again so one path serves both a newly added and an
                                    // existing brand, and entries with the same brand string share
                                    // one AdapterCallback.
                                    AdapterCallback adapter = SslLibrary.findBrand(brand);
                                    LibraryEntry entry = new LibraryEntry(name, date, contact, downloadPath, size,adapter);
                                    adapter.addEntry(entry);
                                }


                                // Returns to the array loop, whose nextToken moves to the next
                                // START_OBJECT or to END_ARRAY.
                                break;
                            }
                        }


                    }
                }
            }
            // Completion after a successful parse is reported through onFailure with a null
            // argument, before the stream is closed.
            if (listener!=null) listener.onFailure(null);
            if (in!= null) in.close();
            urlConnection.disconnect();

            return true;

        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so this handler must come first
            // to get its own error code.
            e.printStackTrace();
            if (listener!=null) listener.onFailure(new NetworkException(NetworkException.malformedUrl, e.getMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            // Jackson's parse errors are IOExceptions too, so malformed JSON is reported here as
            // ioError.
            if (listener!=null) listener.onFailure(new NetworkException(NetworkException.ioError, e.getMessage()));
        }catch (Exception e)
        {
            e.printStackTrace();
            // Runtime exceptions raised while parsing or filing entries are reported as
            // SdkException.
            if (listener!=null) listener.onFailure(new SdkException(SdkException.exceptionOccurred, e.getMessage()));
        }
        finally {
            // Runs on every path, including after the success branch has already disconnected.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached only after one of the catch blocks.
        return false;
    }
};
