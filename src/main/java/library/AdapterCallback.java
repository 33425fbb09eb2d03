package library;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A brand of the fixture-library catalogue and its library files. Its files live in the folder
 * named after the brand.
 */
public class AdapterCallback {

    private final String name;
    private final ArrayList<LibraryEntry> entries = new ArrayList<>();

    public AdapterCallback(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addEntry(LibraryEntry entry) {
        entries.add(entry);
    }

    public List<LibraryEntry> getEntries() {
        return entries;
    }

    /**
     * The file names of the entries, extension included, in the order they were added.
     */
    public Collection<String> getDeviceNames() {
        ArrayList<String> names = new ArrayList<>();
        for (LibraryEntry entry : entries) {
            names.add(entry.getFileName());
        }
        return names;
    }

    /**
     * Returns the entry with exactly this file name, or null.
     */
    public LibraryEntry findEntry(String fileName) {
        for (LibraryEntry entry : entries) {
            if (entry.getFileName().equals(fileName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The brand as written to libraries.data: its name first, then its entries.
     */
    public JsonNode toJson(ObjectMapper mapper) {
        ObjectNode node = mapper.createObjectNode();
        node.put("name", name);
        ArrayNode list = node.putArray("listLibrary");
        for (LibraryEntry entry : entries) {
            ObjectNode item = list.addObject();
            item.put("name", entry.getFileName());
            item.put("date", entry.getDate());
            item.put("contact", entry.getContact());
            item.put("downloadLink", entry.getUrl());
            item.put("sizeFile", entry.getSize());
        }
        return node;
    }
}
