/*
 * Shows a paged two-column grid of playlists that grows as the user scrolls. The first page is
 * requested once per fragment instance, and PaginationListener asks for more near the end of the
 * list through loadMoreItems. Each page the view model delivers is appended to a list held by the
 * fragment rather than the view, and the adapter is then refreshed. A page shorter than LIMIT ends
 * paging, and tapping a playlist navigates to it with its id, name and thumbnail.
 */
package com.zendafen.saphira.musicplayer.ui.playlists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.utils.PaginationListener;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsFragment extends ToolbarFragment {

    /**
     * Accumulates every page received. It lives on the fragment, so a recreated view shows the
     * pages already loaded without asking for them again.
     */
    private final List<Object> playlists = new ArrayList<>();
    private boolean isLastPage = false;
    /**
     * Set when a request starts and cleared by the observer on any result, including a failure, so
     * the listener can ask again.
     */
    private boolean isLoading = false;
    /**
     * Keeps the first page from being requested again each time the view is recreated while the
     * fragment instance survives.
     */
    private boolean isFirstOpen = true;
    private int offset = 0;
    /**
     * The page last added to playlists. A recreated view's observer gets it again and must not add
     * it twice.
     */
    private List<Playlist> lastPage;
    private SpinKitView miniLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_playlists, container, false);
        miniLoading = root.findViewById(R.id.mini_loading);
        setUpToolbar(root);
        if (getToolbar() != null) {
            getToolbar().setTitle(getString(R.string.playlist_list));
        }
        PlaylistsViewModel playlistViewModel =
                new ViewModelProvider(this).get(PlaylistsViewModel.class);
        RecyclerView recyclerView = root.findViewById(R.id.playlist_list);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(root.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        final int maxItemPerPage = PlaylistsViewModel.LIMIT;
        recyclerView.addOnScrollListener(new PaginationListener(layoutManager, maxItemPerPage) {

            @Override
            protected void loadMoreItems() {
                // The next page starts after the playlists received so far. With LIMIT 20, the
                // first scroll asks for offset 20 and the next for 40; a failed page is asked again.
                offset = playlists.size();
                isLoading = true;
                miniLoading.setVisibility(View.VISIBLE);
                playlistViewModel.requestPlaylists(PlaylistsViewModel.LIMIT, offset);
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
        PlaylistAdapter adapter = new PlaylistAdapter(getContext(), R.layout.row_playlist);
        adapter.setListener(position -> {
            // The cast holds because only Playlist pages from the view model are added to this
            // list.
            Playlist playlist = (Playlist) playlists.get(position);
            if (playlist != null) {
                Bundle data = new Bundle();
                data.putInt("id", playlist.getId());
                data.putString("name", playlist.getName());
                data.putString("thumbnail", playlist.getThumbnailUrl());
                Navigation.findNavController(root).navigate(R.id.action_view_playlist, data);
            }
        });
        recyclerView.setAdapter(adapter);
        if (isFirstOpen) {
            playlistViewModel.requestPlaylists(PlaylistsViewModel.LIMIT, 0);
            isFirstOpen = false;
        }
        // Bound to the view lifecycle, so a new view's observer receives the last posted value
        // again, which is why lastPage is checked below.
        playlistViewModel.getPlaylists().observe(getViewLifecycleOwner(), data -> {
            isLoading = false;
            // Null means the request failed: nothing is appended and isLastPage stays false, so
            // the next scroll near the end retries the same offset.
            if (data == null) {
                miniLoading.setVisibility(View.GONE);
                return;
            }
            // Compares by reference, so only a redelivery of the same list object is skipped, not
            // a new page with equal contents.
            if (data != lastPage) {
                playlists.addAll(data);
                lastPage = data;
            }
            adapter.updateData(playlists);
            adapter.notifyDataSetChanged();
            // With LIMIT 20, a page of 7 ends paging. A full last page of 20 leads to one more
            // request, which returns 0 and then ends paging.
            if (data.size() < PlaylistsViewModel.LIMIT) {
                isLastPage = true;
            }
            miniLoading.setVisibility(View.GONE);
        });
        return root;
    }

}
