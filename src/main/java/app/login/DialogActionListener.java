package app.login;

/**
 * Receives the button clicks of BaseDialogFragment. The dialog does not dismiss itself.
 */
public interface DialogActionListener {

    void onPositiveClick();

    void onNegativeClick();
}
