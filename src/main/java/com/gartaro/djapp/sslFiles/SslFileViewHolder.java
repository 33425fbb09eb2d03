/*
 * Binds one row of the file list. bindFile works out where the file should be on disk and shows
 * its name without the extension. When a remote-file callback is present, it compares the local
 * file's last-modified time with a remote date and sets the status icons and a downloaded flag. A
 * click reports the shown name and that flag to the listener.
 */
package com.gartaro.djapp.sslFiles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartaro.mydmxgo.R;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

import app.channel.SslLibrary;
import app.device2.ProjectManager;
import library.AdapterCallback;
import library.LibraryEntry;
import listeners.PanTiltGridListener;

public class SslFileViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.name)
    TextView tvName;
    @BindView(R.id.download_dot)
    ImageView ivFixtureDownload;
    @BindView(R.id.update_dot)
    ImageView ivUpdateAvailable;
    @BindView(R.id.fixture_not_downloaded)
    ImageView ivFixtureNotDonwloaded;
    /**
     * Read when the row is clicked, so it must reflect the last bindFile call.
     */
    private boolean downloaded = false;

    SslFileViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bindFile(String name, File sslPath, @Nullable AdapterCallback remoteFiles, final PanTiltGridListener listener, boolean internalUserStorage, Date remoteDate) {
        File sslFile;
        // Holders are reused, so the flag and icons are reset before each bind.
        downloaded = false;
        ivFixtureDownload.setVisibility(View.GONE);
        ivUpdateAvailable.setVisibility(View.GONE);
        if (remoteFiles != null) {
            String separator = File.separator;
            // in user storage the file carries the .ssl2 extension
            sslFile = new File(sslPath.getPath().concat(separator).concat(remoteFiles.getName()).concat(separator)
                    .concat(internalUserStorage ? name + ".ssl2" : name));
            // Shown up front; only an existing file that is not older than the remote date hides
            // it again.
            ivFixtureNotDonwloaded.setVisibility(View.VISIBLE);
        } else {
            sslFile = new File(sslPath.getPath().concat(File.separator).concat(name));
        }

        // Now includes any extension, which findEntry is given below.
        name = sslFile.getName();

        String niceName = ProjectManager.companion.stripExtension(name);
        tvName.setText(niceName);

        // The icons are compared only for an existing regular file with a remote callback;
        // otherwise they keep the state set above.
        if (sslFile.exists() && sslFile.isFile()) {
            LibraryEntry fileEntry;
            if (remoteFiles != null) {
                fileEntry = remoteFiles.findEntry(name);
                Date fixturedateRemote = null;

                if (!internalUserStorage) {
                    try {
                        // Shared-library files use the entry's date string; on a ParseException
                        // the remote date stays null and the file counts as up to date.
                        fixturedateRemote = SslLibrary.dateFormat.parse(fileEntry.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    fixturedateRemote = remoteDate;
                }

                Date fixturedateLocal = new Date(sslFile.lastModified());
                // A remote date later than the local one means an update. For example, remote 2 pm
                // against local 1 pm shows the update dot, and downloaded stays false.
                if (fixturedateRemote != null && fixturedateRemote.after(fixturedateLocal)) {
                    ivFixtureDownload.setVisibility(View.GONE);
                    ivUpdateAvailable.setVisibility(View.VISIBLE);
                } else {
                    ivFixtureNotDonwloaded.setVisibility(View.GONE);
                    ivFixtureDownload.setVisibility(View.VISIBLE);
                    downloaded = true;
                }
            }
        }


        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the name without its extension, and the downloaded value at click
                    // time.
                    listener.onItemSelected(tvName.getText().toString(), downloaded);
                }
            }
        });
    }
}
