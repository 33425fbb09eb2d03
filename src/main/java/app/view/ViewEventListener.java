/*
 * Callbacks for the start, each change and the end of a view interaction, with position and time.
 */
package app.view;

import android.view.View;

public interface ViewEventListener {
    void onViewStart(View view, int posX, int posY, int time);

    void onViewChanged(View currentlyDragged, int posX, int posY, int time);

    void onViewEnd(View view, int posX, int posY, int time);
}
