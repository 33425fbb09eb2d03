package library;

/**
 * One library file of a brand in the catalogue: file name, server date (SslLibrary.dateFormat),
 * contact, download URL and size in bytes.
 */
public class LibraryEntry {

    private final String name;
    private final String date;
    private final String contact;
    private final String downloadPath;
    private final Integer size;
    private final AdapterCallback brand;

    public LibraryEntry(String name, String date, String contact, String downloadPath, Integer size, AdapterCallback brand) {
        this.name = name;
        this.date = date;
        this.contact = contact;
        this.downloadPath = downloadPath;
        this.size = size;
        this.brand = brand;
    }

    public String getFileName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getContact() {
        return contact;
    }

    public String getUrl() {
        return downloadPath;
    }

    public Integer getSize() {
        return size;
    }

}
