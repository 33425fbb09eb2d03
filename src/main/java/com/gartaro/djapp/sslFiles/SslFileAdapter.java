/*
 * RecyclerView adapter that lists file names from one of two library folders, internal user
 * storage or the shared library, and gives the fast scroller a first-letter bubble. It keeps two
 * lists: items, a copy that is displayed, and sourceItems, the list passed in, which SslFileFilter
 * copies and then uses to refill items. Each row is bound by SslFileViewHolder with the library
 * folder, the remote-file callback and the remote date.
 */
package com.gartaro.djapp.sslFiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.mydmxgo.R;
import com.viethoa.RecyclerViewFastScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import library.AdapterCallback;
import listeners.PanTiltGridListener;
import project.gartaro.dassdk.file.FileManagerException;

public class SslFileAdapter extends RecyclerView.Adapter<SslFileViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter, Filterable {

    private File directory;
    private PanTiltGridListener clickListener;
    private LayoutInflater inflater;
    private AdapterCallback remoteFiles;
    private List<String> items = new ArrayList<>();
    private List sourceItems;
    private SslFileFilter sslFileFilter;
    private boolean internalStorage;
    private SslManager sslManager;

    public SslFileAdapter(Context context, AdapterCallback remoteFiles, List sslObjects, PanTiltGridListener clickListener, boolean internalStorage, SslManager sslManager) {
        String libraryPath;
        DJApplication applicationInstance = DJApplication.instance;
        // internalStorage picks the user library path; otherwise the shared library path is used.
        libraryPath = internalStorage ? applicationInstance.getUserSslLibraryPath() : applicationInstance.getSslLibraryPath();
        directory = new File(libraryPath);
        FileManagerException fileException;

        if (!directory.exists()) {
            // A failed mkdirs only shows a Toast. The adapter is still built, and rows then point
            // at files that do not exist.
            if (!directory.mkdirs()) {
                fileException = new FileManagerException(FileManagerException.CREATE_DIRECTORY_ERROR);
                Toast.makeText(context, fileException.getType().label, Toast.LENGTH_LONG).show();
            }
        }

        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
        this.remoteFiles = remoteFiles;

        // Kept by reference for the filter, while items gets its own copy, so filtering never
        // changes the caller's list.
        this.sourceItems = sslObjects;
        this.internalStorage = internalStorage;
        if (sslObjects != null)
            items.addAll(sslObjects);
        this.sslManager = sslManager;
    }

    @Override
    public void onBindViewHolder(SslFileViewHolder holder, int position) {
        // The remote date is read from sslManager on every bind, so a changed value shows up as
        // rows rebind.
        holder.bindFile(items.get(position), directory, remoteFiles, clickListener, internalStorage, sslManager.getSslFileRemoteDate());
    }

    @Override
    public SslFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.libraries_row_view, parent, false);
        return new SslFileViewHolder(view);
    }

    // First letter of the item, shown by the fast scroller
    @Override
    public String getTextToShowInBubble(int position) {
        // An out-of-range position or an empty name gives no bubble, so substring is never called
        // on an empty string.
        if (position < 0 || position >= items.size()) return null;
        String name = items.get(position);
        if (name == null || name.length() < 1) return null;
        return items.get(position).substring(0, 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (sslFileFilter == null)
            sslFileFilter = new SslFileFilter(this, sourceItems);
        return sslFileFilter;
    }

    public List getItems() {
        // Returns the live list, which SslFileFilter clears and refills before calling
        // notifyDataSetChanged.
        return items;
    }
}
