/*
 * Binds DialogListFragment's list, fast scroller and search view by id, throwing during
 * construction if any of them is missing or has the wrong type. unbind clears the three fields and
 * throws if it is called a second time.
 */
package com.gartaro.djapp.dialogs;

import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartaro.mydmxgo.R;
import com.viethoa.RecyclerViewFastScroller;

public class DialogListFragment_ViewBinding implements Unbinder {
  private DialogListFragment target;

  public DialogListFragment_ViewBinding(DialogListFragment target, View source) {
    this.target = target;

    target.rvDialogList = Utils.findRequiredViewAsType(source, R.id.dialog_list_rv, "field 'rvDialogList'", RecyclerView.class);
    target.rvFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'rvFastScroller'", RecyclerViewFastScroller.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    DialogListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDialogList = null;
    target.rvFastScroller = null;
    target.searchView = null;
  }
}
