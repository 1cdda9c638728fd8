/*
 * Provides the shared playlist screen: a collapsing header with a thumbnail and title above a song
 * list. onCreateView inflates the layout and asks the activity's view model to load native ads for
 * song rows. It then finds the header views, builds the list with a new SongAdapter and passes
 * that adapter to the setUpViewModel hook. Finally it wires up the toolbar, title and app bar.
 * Subclasses supply the songs by overriding setUpViewModel and may override getTitle. The toolbar
 * shows the title only while the header is fully collapsed.
 */
package com.zendafen.saphira.musicplayer.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public abstract class BasePlaylistFragment extends BasePlayFragment {

    protected RoundedImageView playlistThumb;
    protected TextView playlistTitle;
    protected FrameLayout playlistContainer;
    protected SpinKitView miniLoading;
    protected AppBarLayout appBarLayout;

    /**
     * Must be set through setTitle before onCreateView for the header and the collapsed toolbar to
     * show it.
     */
    protected String title;

    public BasePlaylistFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Without an activity, the bare layout is returned and every view field stays null.
        if (getActivity() == null)
            return view;

        playlistContainer = view.findViewById(R.id.song_container);

        MainActivityViewModel viewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
        viewModel.loadNativeSongAds();

        // setUpView must run before setUpTitle and setUpAppBar, because both use the fields it
        // fills.
        setUpView(view);
        setUpPlaylist(view);
        setUpToolbar(view);

        setUpTitle();
        setUpAppBar();

        return view;
    }

    protected void setUpTitle() {
        playlistTitle.setText(getTitle());
    }

    protected String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void setUpView(View view) {
        playlistThumb = view.findViewById(R.id.playlist_thumb);
        playlistTitle = view.findViewById(R.id.playlist_title);
        miniLoading = view.findViewById(R.id.mini_loading);
        appBarLayout = view.findViewById(R.id.app_bar);
    }

    protected void setUpAppBar() {
        // Expanded on each view creation, so the header starts fully open.
        if(appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
    }

    @Override
    protected void setUpToolbar(View view) {
        super.setUpToolbar(view);

        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read on the first callback and reused after that.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                Log.d("mylog", (scrollRange + verticalOffset) + "");

                // verticalOffset runs from 0 when the header is expanded to minus the range when
                // it is collapsed. With a range of 300, an offset of -300 gives 0 and shows the
                // title, while -120 gives 180 and sets the title to a single space. isShow makes
                // that blanking happen once per change rather than on every scroll event.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(getTitle());
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    private void setUpPlaylist(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.playlist);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Init adapter
        SongAdapter songAdapter = new SongAdapter(getContext(), R.layout.row_song);
        recyclerView.setAdapter(songAdapter);

        setUpViewModel(view, songAdapter);
    }

    /**
     * Empty by default, for subclasses to override.
     */
    protected void onPlaylistLoaded(List<Song> songList) {
    }

    /**
     * Hook called from setUpPlaylist with the adapter already attached to the list. The default
     * does nothing, so the list stays empty unless a subclass fills the adapter.
     */
    protected void setUpViewModel(View view, SongAdapter songAdapter) {

    }
}
