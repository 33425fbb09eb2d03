package listeners;

/**
 * Receives the item picked in a list dialog (DialogListFragment) and a flag that comes with it
 * (for a library row: whether its file is downloaded).
 */
public interface PanTiltGridListener {

    void onItemSelected(String item, boolean flag);
}
