/*
 * Shows a list of radio stations and plays whichever one the user taps. The layout is inflated,
 * the toolbar titled, and RadioViewModel's station LiveData is observed with the view's lifecycle.
 * A spinner stays visible until the first result arrives. Each tap plays a one-item queue and
 * expands the sliding player panel.
 */
package com.zendafen.saphira.musicplayer.ui.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.RadioAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class RadioFragment extends BasePlayFragment {


    public RadioFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);

        // Without a host activity the bare layout is returned, and the toolbar and list are not
        // set up.
        if (getActivity() == null) {
            return view;
        }

        setUpToolbar(view);
        if (getToolbar() != null) {
            getToolbar().setTitle(getString(R.string.radio));
        }

        setUpRadio(view);

        return view;
    }

    private void setUpRadio(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.radio_list);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        final RadioAdapter adapter = new RadioAdapter(getContext(), R.layout.row_radio);
        recyclerView.setAdapter(adapter);

        final SpinKitView loadingView = view.findViewById(R.id.mini_loading);
        loadingView.setVisibility(View.VISIBLE);

        // The ViewModel is scoped to this fragment, so it and its single network request survive
        // configuration changes instead of being repeated whenever the view is recreated.
        RadioViewModel radioViewModel = new ViewModelProvider(this).get(RadioViewModel.class);
        radioViewModel.getRadios().observe(getViewLifecycleOwner(), list -> {
            // The spinner is hidden on every emission, including the null that marks a failed
            // request; a null leaves the adapter showing whatever it had before.
            loadingView.setVisibility(View.GONE);

            if (list == null) {
                return;
            }

            adapter.updateData(list);
            adapter.notifyDataSetChanged();

            // The listener is reattached with each new list, so its lambda indexes into the same
            // list the adapter was just given.
            adapter.setListener(position -> {
                Song song = list.get(position);
                // Only the tapped station is queued, so playback starts at index 0 and no other
                // stations follow it.
                List<Song> songs = new ArrayList<>();
                songs.add(song);
                handleSaveQueueAndPlaySong(songs, 0);

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            });
        });
    }


}
