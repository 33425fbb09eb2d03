package com.gartaro.djapp.sslFiles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gartaro.mydmxgo.R;

import m0.c_2;

public class SslFileViewHolder_ViewBinding implements Unbinder {
    private SslFileViewHolder target;

    /**
     * Fills the holder's four view fields from the row by id; each id must exist in
     * libraries_row_view with the listed type.
     */
    public SslFileViewHolder_ViewBinding(SslFileViewHolder target, View source) {
        this.target = target;

        target.tvName = c_2.d(source, R.id.name, "field 'tvName'", TextView.class);
        target.ivFixtureDownload = c_2.d(source, R.id.download_dot, "field 'ivFixtureDownload'", ImageView.class);
        target.ivUpdateAvailable = c_2.d(source, R.id.update_dot, "field 'ivUpdateAvailable'", ImageView.class);
        target.ivFixtureNotDonwloaded = c_2.d(source, R.id.fixture_not_downloaded, "field 'ivFixtureNotDonwloaded'", ImageView.class);
    }

}
