/*
 * Reusable dialog with a title, a text field and two buttons, configured through the Bundle that
 * newInstance builds. ButterKnife binds the views in onCreateView. onViewCreated then gives the
 * container a rounded background and copies the title, hint, text and button labels from the
 * arguments into the views. Button clicks go to an optional DialogActionListener. When setPattern
 * has been given a regular expression, the positive button is enabled only while the whole text
 * matches it. The listener and pattern are plain fields and are not stored in the arguments.
 */
package com.gartaro.djapp.dialogs;

import android.app.Dialog;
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

import androidx.appcompat.app.AppCompatDialogFragment;

import app.login.DialogActionListener;
import app.show.RoundedBitmapDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartaro.mydmxgo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseDialogFragment extends AppCompatDialogFragment {

    public static String className = "com.gartaro.djapp.dialogs.BaseDialogFragment";

    @BindView(R.id.base_dialog_ll_container)
    LinearLayout llContainer;

    @BindView(R.id.base_dialog_fragment_tv_title)
    TextView tvTitle;

    @BindView(R.id.base_dialog_fragment_btn_positive)
    Button btnPositive;

    @BindView(R.id.base_dialog_fragment_btn_negative)
    Button btnNegative;

    @BindView(R.id.base_dialog_fragment_et)
    EditText etBaseDialog;

    private DialogActionListener listener;

    private String pattern;

    /**
     * When null, bindArguments leaves the title at the text size set by the layout.
     */
    private Float titleSize = null;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Without a pattern, typing never changes the positive button's enabled state.
            if(pattern != null){

                // The pattern is compiled again on every edit, and matches() requires the whole
                // text to match: with "[a-z]+", "abc" enables the button and "abc1" disables it.
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(s);

                if(m.matches()){
                    btnPositive.setEnabled(true);
                }
                else{
                    btnPositive.setEnabled(false);
                }
            }
        }
    };

    /**
     * Receives the fragment arguments despite the parameter name; with a null Bundle the views
     * keep their layout values, but the watcher and title size are still applied.
     */
    private void bindArguments(Bundle savedInstanceState){

        if(savedInstanceState != null){

            // Bundle.getString returns the default for a missing or null entry, so title, text and
            // hint fall back to empty strings and the button labels fall back to string resources.
            String title = savedInstanceState.getString("TITLE_KEY", "");
            tvTitle.setText(title);

            String editText = savedInstanceState.getString("ET_TEXT_KEY", "");
            // The text is set before the watcher is added, so restoring it runs no pattern check,
            // and the positive button keeps its layout state until the first edit.
            etBaseDialog.setText(editText);

            String etHint = savedInstanceState.getString("HINT_KEY", "");
            etBaseDialog.setHint(etHint);

            String negativeBtnText =
                    savedInstanceState.getString("BTN_NEGATIVE_TEXT_KEY", getString(R.string.alert_create_negative_button));
            btnNegative.setText(negativeBtnText);

            String positiveBtnText =
                    savedInstanceState.getString("BTN_POSITIVE_TEXT_KEY", getString(R.string.alert_create_positive_button));
            btnPositive.setText(positiveBtnText);
        }

        etBaseDialog.addTextChangedListener(textWatcher);
        if(titleSize != null){
            tvTitle.setTextSize(titleSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_base_fragment, container);
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Each string is stored under the key that bindArguments reads; a null argument is stored as
     * null and becomes that key's default there.
     */
    public static BaseDialogFragment newInstance(String title, String etHint, String editText, String btnNegativeStr, String btnPositiveStr){

        BaseDialogFragment fragment = new BaseDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE_KEY", title);
        args.putString("HINT_KEY", etHint);
        args.putString("BTN_POSITIVE_TEXT_KEY", btnPositiveStr);
        args.putString("BTN_NEGATIVE_TEXT_KEY", btnNegativeStr);
        args.putString("ET_TEXT_KEY", editText);
        fragment.setArguments(args);

        return fragment;
    }

    private void applyRoundedBackground(){

        BitmapDrawable bitmapDrawable = new BitmapDrawable(
                getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.background_app));

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable with
        // the same rounded drawable.
        if(Build.VERSION.SDK_INT < 16) {
            llContainer.setBackgroundDrawable(new RoundedBitmapDrawable(bitmapDrawable.getBitmap(), 10));
        }
        else{
            llContainer.setBackground(new RoundedBitmapDrawable(bitmapDrawable.getBitmap(), 10));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has already bound the views by this point, so llContainer and the text
        // views are available.
        applyRoundedBackground();

        bindArguments(getArguments());
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to come before any content is set, which is why it runs here,
        // before the fragment's view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background leaves only the rounded container visible instead of the
        // default dialog frame.
        if(dialog.getWindow() != null)
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        return dialog;
    }

    @OnClick(R.id.base_dialog_fragment_btn_positive)
    public void onBtnPositiveClicked(){

        // With no listener the click does nothing, and neither button dismisses the dialog by
        // itself.
        if(listener != null){
            listener.onPositiveClick();
        }
    }

    public EditText getEditText () {
        return etBaseDialog;
    }

    @OnClick(R.id.base_dialog_fragment_btn_negative)
    public void onBtnNegativeClicked(){

        if(listener != null){
            listener.onNegativeClick();
        }
    }

    public void setListener(DialogActionListener listener){
        this.listener = listener;
    }

    public void setPattern(String pattern){
        this.pattern = pattern;
    }
}
