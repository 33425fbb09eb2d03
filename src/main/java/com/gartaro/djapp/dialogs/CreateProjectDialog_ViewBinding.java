/*
 * Binds a CreateProjectDialog to its inflated layout: the constructor finds each required view by
 * id, casts it to the field's type and stores it on the dialog. It then routes clicks on the
 * positive and negative buttons to the dialog's handler methods through debouncing listeners. Both
 * button views are also kept here so unbind can later detach their listeners. unbind reverses the
 * constructor by clearing the dialog's fields and both listeners, and it may run only once per
 * binding.
 */
package com.gartaro.djapp.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartaro.mydmxgo.R;

public class CreateProjectDialog_ViewBinding implements Unbinder {
  /**
   * Dialog being bound; unbind sets this to null, which is how a second unbind call is detected.
   */
  private CreateProjectDialog target;

  private View positiveButtonView;

  private View negativeButtonView;

  public CreateProjectDialog_ViewBinding(CreateProjectDialog target, View source) {
    this.target = target;

    View view;
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.create_project_dialog_container, "field 'llContainer'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.create_project_dialog_tv_title, "field 'tvTitle'", TextView.class);
    target.etProjectName = Utils.findRequiredViewAsType(source, R.id.create_project_dialog_et_project_name, "field 'etProjectName'", EditText.class);
    target.scKeepPresets = Utils.findRequiredViewAsType(source, R.id.create_project_dialog_sc_keep_preset, "field 'scKeepPresets'", SwitchCompat.class);
    target.scKeepFixtures = Utils.findRequiredViewAsType(source, R.id.create_project_dialog_sc_keep_fixtures, "field 'scKeepFixtures'", SwitchCompat.class);
    // The positive button is both a field and a click target, so it is looked up once and the same
    // view is cast for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.create_project_dialog_et_btn_positive, "field 'btnPositive' and method 'onPositiveButtonClicked'");
    target.btnPositive = Utils.castView(view, R.id.create_project_dialog_et_btn_positive, "field 'btnPositive'", Button.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPositiveButtonClicked();
      }
    });
    // The dialog has no field for the negative button; the view is kept here only so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.create_project_dialog_et_btn_negative, "method 'onNegativeButtonClicked'");
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNegativeButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CreateProjectDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;
    target.tvTitle = null;
    target.etProjectName = null;
    target.scKeepPresets = null;
    target.scKeepFixtures = null;
    target.btnPositive = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which capture
    // the dialog.
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
  }
}
