/*
 * Butter Knife binding for SslFileViewHolder: it fills the holder's four view fields from the row
 * view and clears them on unbind.
 */
package com.gartaro.djapp.sslFiles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gartaro.mydmxgo.R;

import butterknife.internal.Utils;

public class SslFileViewHolder_ViewBinding implements Unbinder {
    private SslFileViewHolder target;

    public SslFileViewHolder_ViewBinding(SslFileViewHolder target, View source) {
        this.target = target;

        // Each lookup is required; the quoted field name goes into the error if the view is
        // missing or of the wrong type.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
        target.ivFixtureDownload = Utils.findRequiredViewAsType(source, R.id.download_dot, "field 'ivFixtureDownload'", ImageView.class);
        target.ivUpdateAvailable = Utils.findRequiredViewAsType(source, R.id.update_dot, "field 'ivUpdateAvailable'", ImageView.class);
        target.ivFixtureNotDonwloaded = Utils.findRequiredViewAsType(source, R.id.fixture_not_downloaded, "field 'ivFixtureNotDonwloaded'", ImageView.class);
    }

    @Override
    public void unbind() {
        SslFileViewHolder target = this.target;
        // A second unbind throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The view fields are cleared so the holder no longer refers to the views.
        target.tvName = null;
        target.ivFixtureDownload = null;
        target.ivUpdateAvailable = null;
        target.ivFixtureNotDonwloaded = null;
    }
}
