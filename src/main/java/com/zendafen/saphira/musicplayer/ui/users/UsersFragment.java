/*
 * Shows a paged, searchable list of users, where tapping a user opens their profile after an
 * interstitial. State that must outlive the view (offset, isLoading, isLastPage, keyword,
 * shownUsers) lives in the fragment. UsersViewModel, scoped to this fragment, sends every request
 * and posts each result to one LiveData. The observer in onCreateView merges those results into
 * shownUsers, judging from offset and isLoading whether a result is a fresh first page or a page
 * to append. Searches submitted through the SearchView come back through the activity-scoped
 * MainActivityViewModel, and onStop resets that shared result.
 */
package com.zendafen.saphira.musicplayer.ui.users;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.UserAdapter;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.interfaces.SearchInterface;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.InviteDialog;
import com.zendafen.saphira.musicplayer.utils.PaginationListener;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

public class UsersFragment extends ToolbarFragment implements SearchInterface {
    private MainActivityViewModel mainActivityViewModel;
    /**
     * Set once a page comes back shorter than LIMIT, which stops the scroll listener from asking
     * for more; each reset to the first page clears it again.
     */
    private boolean isLastPage = false;
    /**
     * True only between a scroll-triggered request and its result, which is how the observer tells
     * an appended page from a replayed one.
     */
    private boolean isLoading = false;
    /**
     * Start index of the most recently requested page, a multiple of LIMIT; 0 means the list is
     * being rebuilt from the first page.
     */
    private int offset = 0;
    /**
     * Current search text sent with every request; null means the unfiltered list.
     */
    private String keyword;
    /**
     * Every page shown so far. The fragment outlives its view, so a view recreated on return from a
     * profile shows them all again.
     */
    private final List<User> shownUsers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        SpinKitView loading = view.findViewById(R.id.loading);

        // Without an activity nothing can be set up, since the code below needs it for the
        // adapter, the search service and the shared view model.
        if (getActivity() == null) {
            return null;
        }

        setUpToolbar(view);
        if (getToolbar() != null) {
            getToolbar().setTitle(R.string.all_user_title);
        }

        UsersViewModel usersViewModel = new ViewModelProvider(this)
                .get(UsersViewModel.class);

        RecyclerView rvAllUsers = view.findViewById(R.id.item_rv);
        rvAllUsers.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(view.getContext());
        rvAllUsers.setLayoutManager(mLayoutManager);
        UserAdapter userAdapter = new UserAdapter(R.layout.row_user, getActivity());
        userAdapter.updateData(shownUsers);
        rvAllUsers.setAdapter(userAdapter);

        // The profile screen gets the id under "user_id". Navigation runs as the callback of
        // MainActivity.showInterstitial, so it waits until that call hands control back; this cast
        // requires the host to be MainActivity.
        userAdapter.setUserClickListener(userId -> {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);
            if (getActivity() != null) {
                ((MainActivity) getActivity())
                        .showInterstitial(() -> Navigation.findNavController(view).navigate(R.id.action_view_profile, bundle));
            } else {
                Navigation.findNavController(view).navigate(R.id.action_view_profile, bundle);
            }
        });

        // The listener is given the layout manager and LIMIT, and checks isLastPage and isLoading
        // before calling loadMoreItems.
        rvAllUsers.addOnScrollListener(new PaginationListener(mLayoutManager, UsersViewModel.LIMIT) {
            @Override
            protected void loadMoreItems() {
                // offset moves forward before the request, so the second page asks for offset 50
                // with LIMIT 50, and a failure rolls it back in the observer.
                offset += UsersViewModel.LIMIT;
                isLoading = true;
                loading.setVisibility(View.VISIBLE);
                usersViewModel.requestPopularUsers(keyword, UsersViewModel.LIMIT, offset);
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

        // The spinner starts out visible because the view model's constructor has already sent the
        // first request; the first value, or the one replayed to a recreated view, hides it.
        loading.setVisibility(View.VISIBLE);
        usersViewModel.getPopularUsers().observe(getViewLifecycleOwner(), users -> {
            loading.setVisibility(View.GONE);
            // Null marks a failed request. The shown list is kept, a failed later page gives its
            // offset back and isLoading is cleared, so the next scroll asks for the same page again.
            if (users == null) {
                if (isLoading && offset > 0) {
                    offset -= UsersViewModel.LIMIT;
                }
                isLoading = false;
                return;
            }
            // A short page ends paging: 30 users with LIMIT 50 sets isLastPage. A full page of
            // exactly 50 leaves it unset, so one more request is made, and its empty result ends
            // paging.
            if (users.size() < UsersViewModel.LIMIT) {
                isLastPage = true;
            }

            // offset is 0 for the first load and after any search reset, so the old list is
            // replaced rather than extended.
            if (offset == 0) {
                shownUsers.clear();
            }
            // A recreated view is given the last page again, which shownUsers already holds; a
            // later page is added only while it is being loaded.
            if (offset == 0 || isLoading) {
                shownUsers.addAll(users);
            }
            userAdapter.updateData(shownUsers);
            userAdapter.notifyDataSetChanged();
            isLoading = false;
        });

        SearchView searchView = view.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.user_query_hint));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query text of a search reloads the unfiltered list. The empty text a
                // recreated view restores leaves the list as it is.
                if (searchView.getQuery().length() == 0 && keyword != null) {
                    keyword = null;
                    offset = 0;
                    isLastPage = false;
                    loading.setVisibility(View.VISIBLE);
                    usersViewModel.requestPopularUsers(null, UsersViewModel.LIMIT, 0);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView, which sends the query as a
                // search using the searchable info set below.
                return false;
            }
        });

        // The searchable configuration comes from the host activity. appSearchData tags each
        // search with this fragment's destination, and the observer below acts only on results
        // whose destination is USERS.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(info);
        Bundle appSearchData = new Bundle();
        appSearchData.putSerializable(MainActivity.SEARCH_DEST, getSearchDestination());
        searchView.setAppSearchData(appSearchData);

        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        // The close button resets to the unfiltered first page with a null query, whether or not a
        // search was active.
        closeBtn.setOnClickListener(v -> resetPopularUsers(searchView, loading, usersViewModel, null));

        mainActivityViewModel = new ViewModelProvider(getActivity())
                .get(MainActivityViewModel.class);
        mainActivityViewModel.getSearchResultLiveData().observe(getViewLifecycleOwner(), searchResult -> {
            if (searchResult.getDestination() == SearchDestination.USERS) {
                resetPopularUsers(searchView, loading, usersViewModel, searchResult.getQuery());
            }
        });

        view.findViewById(R.id.invite_container).setOnClickListener(v -> {
            if (getActivity() != null) {
                InviteDialog inviteDialog = new InviteDialog();
                inviteDialog.show(getChildFragmentManager(), inviteDialog.getTag());
            }
        });

        return view;
    }

    /**
     * Restarts paging for query: offset goes back to 0 and isLastPage is cleared, so the observer
     * treats the reply as a fresh list. setQuery with false shows the text without submitting it
     * again, and clearFocus takes focus off the field.
     */
    private void resetPopularUsers(SearchView searchView, View loading, UsersViewModel usersViewModel, String query) {
        keyword = query;
        offset = 0;
        isLastPage = false;
        loading.setVisibility(View.VISIBLE);
        searchView.setQuery(query, false);
        searchView.clearFocus();
        usersViewModel.requestPopularUsers(query, UsersViewModel.LIMIT, 0);
    }

    @Override
    public SearchDestination getSearchDestination() {
        return SearchDestination.USERS;
    }

    /**
     * Resets the activity-scoped search result when the fragment stops, so a search already
     * applied here is not applied again when a new view starts observing it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mainActivityViewModel != null) {
            mainActivityViewModel.setSearchResultLiveData(null, null);
        }
    }
}
