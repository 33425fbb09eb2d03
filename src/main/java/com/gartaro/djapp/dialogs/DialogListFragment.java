/*
 * Shows a list of strings in a dialog backed by SslFileAdapter, with a fast scroller indexed by
 * first letter and a search box that filters the adapter. The fragment passes itself to the
 * adapter as the PanTiltGridListener and forwards each onItemSelected call to the listener given
 * to setSelectionListener. In select mode the search box is hidden and no letter index is built at
 * creation. While the dialog exists it subscribes to the default EventBus and rebuilds the index
 * on each ListChangedEvent; it registers in onCreateDialog and unregisters in onDestroy.
 */
package com.gartaro.djapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.sslFiles.SslFileAdapter;
import com.gartaro.mydmxgo.R;
import com.viethoa.RecyclerViewFastScroller;
import com.viethoa.models.AlphabetItem;

import base.BaseFragment2;

import library.AdapterCallback;
import listeners.PanTiltGridListener;
import events.ListChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DialogListFragment extends BaseFragment2 implements PanTiltGridListener {

    @BindView(R.id.dialog_list_rv) RecyclerView rvDialogList;
    @BindView(R.id.fast_scroller) RecyclerViewFastScroller rvFastScroller;
    @BindView(R.id.search_view) SearchView searchView;

    /**
     * Kept only in memory, not in the arguments, so it is null after the system recreates the
     * fragment.
     */
    private ArrayList items;
    private SslFileAdapter adapter;
    private AdapterCallback adapterCallback;
    private PanTiltGridListener selectionListener;
    /**
     * Each flag keeps its default unless both argument keys are present.
     */
    private boolean isSelectMode = false;
    private boolean isUserSsl = false;

    SslManager sslManager;

    /**
     * A null list becomes empty, so the dialog still opens. Both flags are stored as Serializable
     * Booleans and read back with getBoolean; the user-SSL key literal must match the one in
     * onViewCreated exactly.
     */
    public static DialogListFragment newInstance(ArrayList list, boolean selectMode, boolean isUserSsl) {
        if (list == null) {
            list = new ArrayList();
        }

        Bundle args = new Bundle();
        DialogListFragment fragment = new DialogListFragment();
        args.putSerializable("IS_MODE_KEY", selectMode);
        args.putSerializable("IS_USER_SSL_KEY ", isUserSsl);
        fragment.items = list;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one AlphabetItem per distinct uppercased first character, pointing at the adapter
     * position where that character first appears; null and blank entries are skipped, and every
     * item must be a String. For example, "apple", "Avocado", "banana" give A at position 0 and B
     * at position 2.
     */
    private void updateAlphabetIndex() {
        ArrayList<AlphabetItem> letterMap = new ArrayList<>();
        List<String> letterList = new ArrayList<>();
        String previousLetter = null;
        String lowercaseLetter;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            String preset = (String) adapter.getItems().get(i);
            if (preset != null && !preset.trim().isEmpty()) {
                lowercaseLetter = preset.substring(0, 1).toUpperCase();
                if (!letterList.contains(lowercaseLetter)) {
                    letterList.add(lowercaseLetter);
                    previousLetter = lowercaseLetter;
                    letterMap.add(new AlphabetItem(i, previousLetter, false));
                }
            }
        }

        rvFastScroller.setUpAlphabet(letterMap);
    }

    @Override
    public void onItemSelected(String item, boolean isSelected) {
        selectionListener.onItemSelected(item, isSelected);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("IS_MODE_KEY") && getArguments().containsKey("IS_USER_SSL_KEY ")) {
            isSelectMode = getArguments().getBoolean("IS_MODE_KEY", false);
            isUserSsl = getArguments().getBoolean("IS_USER_SSL_KEY ", false);
        }
        // adapterCallback and sslManager are handed to the adapter only once, here, so they must
        // be set before the view is created.
        // A dialog that the system recreates has lost its list and listeners, so it closes.
        if (items == null) {
            dismissAllowingStateLoss();
            return;
        }
        adapter = new SslFileAdapter(getContext(), adapterCallback, items, this, isUserSsl, sslManager);
        rvDialogList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDialogList.setAdapter(adapter);
        rvFastScroller.setRecyclerView(rvDialogList);

        // Select mode hides the search box and skips the letter index.
        if (!isSelectMode) {
            updateAlphabetIndex();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each text change refilters the adapter; submitting is consumed with no
                    // further action.
                    adapter.getFilter().filter(newText);
                    return true;
                }
            });
        }
        else {
            searchView.setVisibility(View.GONE);
        }

        // Finds the SearchView's inner text field and search icon through their framework resource
        // names and tints both grey.
        if (getContext() != null) {
            int searchEditTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            int searchButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
            TextView searchEditText = searchView.findViewById(searchEditTextId);
            ImageView searchButton = searchView.findViewById(searchButtonId);
            searchEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreyText));
            searchButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGreyText));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // The ListChangedEvent handler relies on the adapter, which exists only once onViewCreated
        // has run.
        EventBus.getDefault().register(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void inject() {
        // Supplies the fragment's injected dependencies from the component obtained for its
        // activity.
        getComponent(getActivity()).inject(this);
    }

    /**
     * Package-level access to the adapter, which stays null until onViewCreated creates it.
     */
    static SslFileAdapter getAdapter(DialogListFragment fragment) {
        return fragment.adapter;
    }

    public void setSelectionListener(PanTiltGridListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * Does nothing until onViewCreated has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(ListChangedEvent event) {
        updateAlphabetIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_list_view, container);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
