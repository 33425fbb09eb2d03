/*
 * Shows the start and end address of one fixture, picked by its position in
 * Fixture.getAllFixtures(), inside a titleless dialog with a rounded background.
 * Companion.newInstance stores that position in the arguments bundle, and onViewCreated reads it
 * back, finds the views, fills in both addresses and wires the start row. Tapping the start row
 * posts an AddressDialogRequest on the default EventBus rather than editing anything here. After
 * the address changes elsewhere, refreshAddress redraws both values, but only after onViewCreated
 * has stored the views and the index.
 */
package app.welleto;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.calibration.Fixture;
import app.layout.AddressDialogRequest;
import app.show.RoundedBitmapDrawable;

import com.gartaro.mydmxgo.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * A dialog to edit the dmx address.
 */
public final class EditWelleToDialog extends AppCompatDialogFragment {

        /**
         * The bundle key for the fixture index.
         */
        private static final String INDEX_FIXTURE_KEY = "INDEX_FIXTURE_KEY";

        /**
         * Single shared factory; callers go through it so that the fixture index always ends up in
         * the arguments bundle.
         */
        public static final Companion Companion = new Companion();

        /**
         * Found in onViewCreated before applyBackground runs; while it is null, applyBackground
         * changes nothing.
         */
        private View containerView;
        private View startAddressLayout;
        private TextView startAddressView;
        private TextView endAddressView;

        /**
         * Replaced in onViewCreated with the bundle value, or with null when the dialog has no
         * arguments.
         */
        private Integer fixtureIndex = 0;

        /**
         * Callback when the start address layout is clicked.
         */
        private static final void onStartAddressClicked (final View view) {

                // Request the address dialog
                EventBus.getDefault().post(new AddressDialogRequest());
        }

        /**
         * Decodes background_app into a bitmap and wraps it in a RoundedBitmapDrawable with a
         * corner radius of 10.
         */
        private final void applyBackground () {

                // Create a drawable from background
                BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_app));

                // Check for JellyBean
                if (Build.VERSION.SDK_INT < 16) {

                        // Backwards compatibility for below JellyBean devices
                        if (containerView != null) {
                                // setBackground only exists from API 16, so older devices need the
                                // deprecated setter.
                                containerView.setBackgroundDrawable(new RoundedBitmapDrawable(drawable.getBitmap(), 10.0F));
                        }
                } else {

                        // Apply the background
                        if (containerView != null) {
                                containerView.setBackground(new RoundedBitmapDrawable(drawable.getBitmap(), 10.0F));
                        }
                }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                // The view lookups below need the layout inflated by onCreateView, whose ids they
                // match.
                super.onViewCreated(view, savedInstanceState);

                // Store references to the views
                this.startAddressView = view.findViewById(R.id.tv_start_address_value);
                this.endAddressView = view.findViewById(R.id.tv_end_address_value);
                this.startAddressLayout = view.findViewById(R.id.layout_start_address);
                this.containerView = view.findViewById(R.id.dialog_edit_dmx_address_ll_container);

                // Apply background
                this.applyBackground();

                // Fetch the argument from bundle
                Bundle bundle = getArguments();
                // With a bundle but no stored key, getInt gives 0, so the first fixture is shown;
                // without a bundle the index becomes null and the views stay empty.
                Integer fixtureIndex = (bundle != null ? bundle.getInt(INDEX_FIXTURE_KEY) : null);

                // Assign this argument to a property
                this.fixtureIndex = fixtureIndex;
                if (fixtureIndex != null) {
                        int index = fixtureIndex.intValue();
                        ArrayList fixtures = Fixture.getAllFixtures();
                        // An index at or past the end of the list leaves the default texts and no
                        // click listener.
                        if (fixtures != null && index < fixtures.size()) {
                                Fixture fixture = (Fixture) fixtures.get(index);

                                // Show address
                                if (fixture != null) {

                                        // Start address
                                        TextView startView = this.startAddressView;
                                        if (startView != null) {
                                                // Shown one-based: a fixture at address 10 appears
                                                // as 11.
                                                startView.setText(String.valueOf(fixture.getAddress() + 1));
                                        }

                                        // End address
                                        TextView endView = this.endAddressView;
                                        if (endView != null) {

                                                // Create the end address
                                                String endAddress = String.format(Locale.getDefault(), "%d", fixture.getAddress() + fixture.getChannels().size());
                                                // The address plus the channel count is the last
                                                // channel in one-based form: address 10 with 3
                                                // channels shows 13, so the fixture covers 11 to 13.
                                                endView.setText(endAddress);
                                        }

                                        // Attach on click listener
                                        View layout = this.startAddressLayout;
                                        if (layout != null) {
                                                // Attached only when a fixture was found, so an
                                                // empty dialog cannot request the address dialog.
                                                layout.setOnClickListener(EditWelleToDialog::onStartAddressClicked);
                                        }
                                }
                        }
                }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

                // Create the dialog
                Dialog dialog = super.onCreateDialog(savedInstanceState);

                // Remove the title of the dialog
                dialog.requestWindowFeature(1);
                // getWindow can return null, so the decor background is only changed when a window
                // exists.
                if (dialog.getWindow() != null) {
                        Window window = dialog.getWindow();

                        // Hide regular background of the window
                        View decorView = window.getDecorView();
                        // Leaves only the container's rounded background visible instead of the
                        // default window frame.
                        decorView.setBackgroundResource(android.R.color.transparent);
                }

                return dialog;
        }

        /**
         * Call this method in order to refresh the value of the address.
         */
        public final void refreshAddress () {

                // Assure fixture index is set
                Integer it = this.fixtureIndex;
                // Null only when onViewCreated ran without arguments; before onViewCreated the
                // field still holds 0 but the views are null, so nothing is set.
                if (it != null) {

                        // Fetch fixture
                        int index = it.intValue();
                        // Unlike onViewCreated, this does not check the index against the list
                        // size.
                        Fixture fixture = (Fixture) Fixture.getAllFixtures().get(index);

                        // Set start address
                        TextView startView = this.startAddressView;
                        if (startView != null) {
                                // Same one-based start and address-plus-channels end as in
                                // onViewCreated, so both places must change together.
                                startView.setText(String.valueOf(fixture.getAddress() + 1));
                        }

                        // Set end address
                        TextView endView = this.endAddressView;
                        if (endView != null) {
                                String endAddress = String.format(Locale.getDefault(), "%d", fixture.getAddress() + fixture.getChannels().size());
                                endView.setText(endAddress);
                        }
                }
        }

        /**
         * Inflates the layout whose ids onViewCreated looks up.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                // Inflate the proper layout
                return inflater.inflate(R.layout.dialog_edit_dmx_address, container);
        }

        /**
         * The companion object.
         */
        public static final class Companion {

                /**
                 * Private, so the static Companion field is the only instance.
                 */
                private Companion() {}

                /**
                 * Returns a new instance of this dialog.
                 */
                public final EditWelleToDialog newInstance(final int fixtureIndex) {

                        // Create the dialog
                        EditWelleToDialog res = new EditWelleToDialog();

                        // Create new bundle
                        Bundle bundle = new Bundle();

                        // Store fixture index in bundle
                        bundle.putInt(EditWelleToDialog.INDEX_FIXTURE_KEY, fixtureIndex);

                        // Assign to dialog
                        res.setArguments(bundle);

                        // Return result
                        return res;
                }
        }
}
