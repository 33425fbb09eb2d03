package app.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.show.RoundedBitmapDrawable;

import butterknife.ButterKnife;

import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.mydmxgo.R;

/**
 * Dialog offering login. The positive button opens LoginWebView, and both buttons close the
 * dialog.
 */
public final class LoginDialog extends DialogFragment {

        public static final Companion Companion = new Companion();

        private View containerView;
        private Button negativeButton;
        private Button positiveButton;

        /**
         * Callback when positive button is clicked.
         */
        private static final void onPositiveClicked (final LoginDialog dialog, final View view) {

                // Show login view
                Context context = dialog.getContext();
                if (context != null) {
                        // Skipped when the fragment has no context, but dismiss below still runs.
                        dialog.startActivity(LoginWebView.Companion.createIntent(context));
                }

                // Close dialog
                dialog.dismiss();
        }

        /**
         * Callback when negative button is clicked.
         */
        private static final void onNegativeClicked (final LoginDialog dialog, final View view) {

                // Close dialog
                dialog.dismiss();
        }

        /**
         * Wraps the decoded background_app bitmap in a RoundedBitmapDrawable. setBackground does
         * not exist below API 16, so setBackgroundDrawable is used there. Nothing is applied while
         * containerView is null.
         */
        private final void applyBackground () {

                // Create a drawable from background
                BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_app));

                // Check for JellyBean
                if (Build.VERSION.SDK_INT < 16) {

                        // Backwards compatibility for below JellyBean devices
                        if (containerView != null) {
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
                super.onViewCreated(view, savedInstanceState);

                // Store references to the buttons
                this.positiveButton = view.findViewById(R.id.dialog_login_btn_positive);
                this.negativeButton = view.findViewById(R.id.dialog_login_btn_negative);
                // Must be found before applyBackground, because that method skips a null
                // container.
                this.containerView = view.findViewById(R.id.dialog_login_ll_container);

                this.applyBackground();

                // Apply the on click listener to the positive button
                View positive = this.positiveButton;
                if (positive != null) {
                        // The lambdas pass this fragment, so the handlers start the activity and
                        // dismiss on this instance.
                        positive.setOnClickListener(v -> onPositiveClicked(this, v));
                }

                // Apply the on click listener to the negative button
                View negative = this.negativeButton;
                if (negative != null) {
                        negative.setOnClickListener(v -> onNegativeClicked(this, v));
                }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

                // Create the dialog
                Dialog dialog = super.onCreateDialog(savedInstanceState);

                // Remove the title of the dialog
                dialog.requestWindowFeature(1);
                // The transparent decor leaves the container's own rounded background as the
                // visible one.
                if (dialog.getWindow() != null) {
                        Window window = dialog.getWindow();

                        // Hide regular background of the window
                        View decorView = window.getDecorView();
                        decorView.setBackgroundResource(android.R.color.transparent);
                }

                return dialog;
        }

        /**
         * Inflates without attaching, so the layout root returned here is the view later handed to
         * onViewCreated. ButterKnife then binds this fragment against that same view.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                // Inflate the layout
                View view = inflater.inflate(R.layout.dialog_login, container, false);

                // Bind butter knife to this view
                ButterKnife.bind(this, view);

                return view;
        }

        /**
         * Companion object of this dialog.
         */
        public static final class Companion {

                private Companion() {}

                /**
                 * Returns a new instance of this dialog.
                 */
                public final LoginDialog newInstance () {
                        // No arguments bundle is set, since this dialog needs no input.
                        return new LoginDialog();
                }
        }
}
