/*
 * Lists featured playlists in a two-column grid and fetches more as the user scrolls. The
 * ViewModel holds only the latest page; this fragment appends each new page to its own playlists
 * list, which outlives the view, and hands the whole list to the adapter. The pagination listener
 * asks for the next page unless a request is pending or a short page has arrived. The observer
 * clears those flags. Tapping a playlist shows an interstitial first, then navigates to it with
 * its id, name and thumbnail.
 */
package com.zendafen.saphira.musicplayer.ui.featuredPlaylists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.playlists.PlaylistsViewModel;
import com.zendafen.saphira.musicplayer.utils.PaginationListener;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

public class FeaturePlaylistsFragment extends ToolbarFragment {

    private SpinKitView miniLoading;

    /**
     * Every page received so far, kept across view recreation; the next offset is its size.
     */
    private final List<Object> playlists = new ArrayList<>();

    /**
     * Set once a page shorter than the limit arrives; after that, scrolling requests nothing more.
     */
    private boolean isLastPage = false;

    /**
     * True from a page request until the observer receives its result, success or failure, so a
     * fast scroll cannot send the same page twice.
     */
    private boolean isLoading = false;

    /**
     * Keeps the first-page request to one per fragment instance; on a new view, the ViewModel's
     * LiveData hands back its last page instead.
     */
    private boolean isFirstOpen = true;

    private int offset = 0;

    /**
     * The page last added to playlists. A recreated view's observer gets it again and must not add
     * it twice.
     */
    private List<Playlist> lastPage;

    public FeaturePlaylistsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlists, container, false);

        miniLoading = v.findViewById(R.id.mini_loading);

        setUpToolbar(v);
        if (getToolbar() != null) {
            getToolbar().setTitle(getString(R.string.featured_playlist_list));
        }

        // Scoped to the fragment, so the same ViewModel and its last page survive view recreation.
        FeaturedPlaylistsViewModel featuredPlaylistsViewModel = new ViewModelProvider(this).get(FeaturedPlaylistsViewModel.class);

        RecyclerView playlistRecyclerView = v.findViewById(R.id.playlist_list);
        playlistRecyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(v.getContext(), 2);
        playlistRecyclerView.setLayoutManager(layoutManager);
        playlistRecyclerView.addOnScrollListener(new PaginationListener(layoutManager, FeaturedPlaylistsViewModel.LIMIT) {
            @Override
            protected void loadMoreItems() {
                // The next page starts after the playlists received so far: with LIMIT 20, the
                // second page asks for offset 20 and the third for offset 40, and a failed page is
                // asked for again.
                offset = playlists.size();
                isLoading = true;
                miniLoading.setVisibility(View.VISIBLE);

                featuredPlaylistsViewModel.requestFeaturedPlaylists(FeaturedPlaylistsViewModel.LIMIT, offset);
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getContext(), R.layout.row_playlist);
        playlistRecyclerView.setAdapter(playlistAdapter);

        playlistAdapter.setListener(position -> {
            // The adapter's position indexes the same list it was given; entries are stored as
            // Object and cast back here.
            Playlist playlist = (Playlist) playlists.get(position);
            if (playlist != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", playlist.getId());
                bundle.putString("name", playlist.getName());
                bundle.putString("thumbnail", playlist.getThumbnailUrl());

                // The navigation runs in the callback passed to showInterstitial, so it happens
                // after the interstitial step.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showInterstitial(() ->
                            Navigation.findNavController(v).navigate(R.id.action_view_playlist, bundle));
                } else {
                    Navigation.findNavController(v).navigate(R.id.action_view_playlist, bundle);
                }

            }
        });

        if (isFirstOpen) {
            featuredPlaylistsViewModel.requestFeaturedPlaylists(PlaylistsViewModel.LIMIT, 0);
            isFirstOpen = false;
        }

        featuredPlaylistsViewModel.getFeaturedPlaylists().observe(getViewLifecycleOwner(), list -> {
            // A null list is a failed request: nothing is appended, and isLastPage is unchanged,
            // so the next scroll asks for the same offset.
            isLoading = false;

            if (list == null) {
                miniLoading.setVisibility(View.GONE);
                return;
            }

            // Compared by reference: a replayed page is the same list object and is skipped, while
            // a freshly fetched page is a new object and is appended.
            if (list != lastPage) {
                playlists.addAll(list);
                lastPage = list;
            }
            playlistAdapter.updateData(playlists);
            playlistAdapter.notifyDataSetChanged();

            // If the total is an exact multiple of the limit, the following request returns an
            // empty page, whose size 0 ends the paging.
            if (list.size() < PlaylistsViewModel.LIMIT) {
                isLastPage = true;
            }

            miniLoading.setVisibility(View.GONE);
        });

        return v;
    }
}
