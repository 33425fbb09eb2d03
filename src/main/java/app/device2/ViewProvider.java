/*
 * Interface for an object that hands out a raw list of items and finds a View by string id.
 */
package app.device2;

import android.view.View;

import java.util.ArrayList;

public interface ViewProvider {

   ArrayList getItems();

   View findView(String id);
}
