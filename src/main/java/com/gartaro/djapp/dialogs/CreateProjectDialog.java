/*
 * Dialog that either renames an existing project file or creates a new project, depending on
 * whether newInstance was given a file. In create mode it can first remove all fixtures, clear
 * both effect stores and zero their channels. It then creates the project through the host's
 * settings store, copies presets into it and saves it. Typing keeps the positive button enabled
 * exactly while the name field is non-empty. setController must be called before the positive
 * button is pressed, since both paths use the controller.
 */
package com.gartaro.djapp.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.device.MainHost;
import app.effect.Effect;
import app.show.RoundedBitmapDrawable;

import com.gartaro.djapp.DJApplication;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartaro.mydmxgo.R;

import java.io.File;
import java.util.ArrayList;

public class CreateProjectDialog extends DialogFragment implements TextWatcher{

    public static String className = "com.gartaro.djapp.dialogs.CreateProjectDialog";

    @BindView(R.id.create_project_dialog_container)
    LinearLayout llContainer;

    @BindView(R.id.create_project_dialog_tv_title)
    TextView tvTitle;

    @BindView(R.id.create_project_dialog_et_btn_positive)
    Button btnPositive;

    @BindView(R.id.create_project_dialog_et_project_name)
    EditText etProjectName;

    @BindView(R.id.create_project_dialog_sc_keep_fixtures)
    SwitchCompat scKeepFixtures;

    @BindView(R.id.create_project_dialog_sc_keep_preset)
    SwitchCompat scKeepPresets;

    private MainHost controller;

    /**
     * Non-null means rename mode; onViewCreated reads it from the arguments.
     */
    private File file;

    private static String fileKey = "FILE_PROJECT_KEY";

    /**
     * A null file gives create mode, because onViewCreated only takes a non-null entry.
     */
    public static CreateProjectDialog newInstance(File file){

        Bundle args = new Bundle();
        args.putSerializable(fileKey, file);
        CreateProjectDialog fragment = new CreateProjectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate (R.layout.dialog_create_project, container, false);
        ButterKnife.bind(this, view);
        // Back presses and outside taps do not close the dialog; the two buttons' dismiss calls
        // do.
        setCancelable(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null && getArguments().get(fileKey) != null){
             file = (File) getArguments().get(fileKey);
        }

        if(file != null){

            btnPositive.setText(R.string.create_project_modify_button);
            btnPositive.setEnabled(true);
            // The name is shown without its extension, so "live.dat" shows "live"; a name without
            // a dot makes indexOf return -1 and substring throw.
            etProjectName.setText(file.getName().substring(0, file.getName().indexOf(".")));

            // Both switches are hidden in rename mode, and their states are only read on the
            // create path.
            scKeepPresets.setVisibility(View.GONE);
            scKeepFixtures.setVisibility(View.GONE);
        }

        applyRoundedBackground();

        tvTitle.setText (R.string.alert_create_project_title);

        // The watcher is added after the name is filled in, which is why the rename path sets the
        // button enabled explicitly above.
        etProjectName.addTextChangedListener(this);
    }

    private void applyRoundedBackground(){

        BitmapDrawable bitmapDrawable = new BitmapDrawable(
                getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.background_app));

        if(Build.VERSION.SDK_INT < 16) {
            llContainer.setBackgroundDrawable(new RoundedBitmapDrawable(bitmapDrawable.getBitmap(), 10));
        }
        else{
            llContainer.setBackground(new RoundedBitmapDrawable(bitmapDrawable.getBitmap(), 10));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Any character counts, so a name of only spaces still enables the button.
        if(etProjectName.getText().length() > 0){
            btnPositive.setEnabled(true);
        }
        else{
            btnPositive.setEnabled(false);
        }
    }

    @OnClick(R.id.create_project_dialog_et_btn_positive)
    public void onPositiveButtonClicked(){

        String projectName = etProjectName.getText().toString();

        if(file != null && file.getName() != null){

            // Rename mode passes the old file name and the new name to renameProject and leaves
            // fixtures, effects and presets untouched.
            controller.getSettingsStore().renameProject(file.getName(), projectName);
            dismiss();
        }
        else {

            if (!scKeepFixtures.isChecked()) {

                // Channels are collected before removeAll so they can still be reset after their
                // fixtures are gone.
                ArrayList<DmxChannel> dmxChannels = new ArrayList<>();

                // Holding the fixture list's lock keeps other code that locks it from reading or
                // changing the list while it is copied and emptied.
                synchronized (Fixture.getAllFixtures ()) {

                    for (Fixture fixture : Fixture.getAllFixtures ()) {

                        dmxChannels.addAll (fixture.getChannels ());
                    }
                    Fixture.removeAll ();
                }

                // Under Effect.lock, both effect stores are emptied (null ones are skipped) and
                // then each collected channel is unlocked and sent the value 0.
                synchronized (Effect.lock) {

                    if (DJApplication.primaryStore != null) {
                        (DJApplication.primaryStore).clear ();
                    }
                    if (DJApplication.secondaryStore != null) {
                        (DJApplication.secondaryStore).clear ();
                    }
                    for (DmxChannel dmxChannel : dmxChannels) {

                        dmxChannel.unlock ();
                        dmxChannel.setValueAndSend (0);
                    }
                }
            }

            // The project is created first, because copyPresets and saveProject both refer to the
            // file it was given (a taken name gets a "_N" suffix).
            File projectFile = controller.getSettingsStore ().createProject (projectName, false);

            // copyPresets receives the keep-presets switch state as its second argument.
            controller.getSettingsStore().copyPresets(projectFile.getName(), scKeepPresets.isChecked());

            // Saves the new project under the possibly suffixed name that createProject returned.
            controller.getSettingsStore ().saveProject (projectFile.getName(), true);

            dismiss ();
        }
    }

    @OnClick(R.id.create_project_dialog_et_btn_negative)
    public void onNegativeButtonClicked(){
        // Cancelling changes nothing, because no store or fixture is touched before the positive
        // button is pressed.
        dismiss();
    }

    public void setController(MainHost controller) {
        this.controller = controller;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog's content is set; with the transparent decor below, only the
        // rounded container is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(dialog.getWindow() != null)
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        return dialog;
    }
}
