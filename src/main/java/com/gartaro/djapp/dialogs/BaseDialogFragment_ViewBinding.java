/*
 * Binds BaseDialogFragment's annotated fields to views in a root view and wires the two buttons to
 * the fragment's click handlers; ButterKnife.bind in the fragment creates this object, and unbind
 * reverses the wiring. The constructor looks up each view by id and throws if one is missing or
 * has the wrong type. The click listeners are debounced, so rapid repeat taps are not all
 * delivered. unbind may run once; a second call throws.
 */
package com.gartaro.djapp.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartaro.mydmxgo.R;

public class BaseDialogFragment_ViewBinding implements Unbinder {
  private BaseDialogFragment target;

  /**
   * The buttons are kept as plain Views so unbind can still clear their listeners after the
   * target's fields are set to null.
   */
  private View positiveButtonView;

  private View negativeButtonView;

  public BaseDialogFragment_ViewBinding(final BaseDialogFragment target, View source) {
    this.target = target;

    target.llContainer = Utils.findRequiredViewAsType(source, R.id.base_dialog_ll_container, "field 'llContainer'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.base_dialog_fragment_tv_title, "field 'tvTitle'", TextView.class);
    target.etBaseDialog = Utils.findRequiredViewAsType(source, R.id.base_dialog_fragment_et, "field 'etBaseDialog'", EditText.class);
    View view;
    // The view is looked up once and used both for the field and for the listener; the description
    // string appears in the exception if the id is missing.
    view = Utils.findRequiredView(source, R.id.base_dialog_fragment_btn_positive, "field 'btnPositive' and method 'onBtnPositiveClicked'");
    target.btnPositive = Utils.castView(view, R.id.base_dialog_fragment_btn_positive, "field 'btnPositive'", Button.class);
    positiveButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow a handled click too closely, then calls
    // doClick for the ones it accepts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPositiveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_dialog_fragment_btn_negative, "field 'btnNegative' and method 'onBtnNegativeClicked'");
    target.btnNegative = Utils.castView(view, R.id.base_dialog_fragment_btn_negative, "field 'btnNegative'", Button.class);
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnNegativeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseDialogFragment target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;
    target.tvTitle = null;
    target.etBaseDialog = null;
    target.btnPositive = null;
    target.btnNegative = null;

    // Listeners are removed so the buttons no longer hold a reference to the fragment.
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
  }
}
