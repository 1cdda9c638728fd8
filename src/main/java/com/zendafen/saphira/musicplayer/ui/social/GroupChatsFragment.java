/*
 * Shows a two-column grid of group conversations loaded page by page through the activity-scoped
 * SocialViewModel, with a native ad placed at a remote-config position and spanning both columns.
 * onCreateView wires up the list, the search box and the create button. Scrolling requests the
 * next page through PaginationListener, while a search submission or the close button restarts
 * from offset zero. Conversation results are observed only inside the ad observer, so pages render
 * after the ad LiveData first emits. onStart reloads the ad once enough seconds have passed, and
 * the ad observer then swaps the new ad into the current list.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.GroupConversationAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.base.TabInterface;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.interfaces.SearchInterface;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.utils.PaginationListener;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class GroupChatsFragment extends BasePlayFragment implements SearchInterface, TabInterface {
    /**
     * Holds conversations mixed with NativeAd entries; the span lookup and the adapter both read
     * it by index.
     */
    private final List<Object> groupChats = new ArrayList<>();
    private String keyword;
    /**
     * Set once a response holds fewer than LIMIT items, which stops PaginationListener from asking
     * for more.
     */
    private boolean isLastPage = false;
    private boolean isLoading = false;
    /**
     * Cleared at the end of onCreateView, so only the first view shows the spinner for its initial
     * request.
     */
    private boolean isFirstViewCreated = true;
    /**
     * Start index of the last requested page; it is kept across view recreation because it lives
     * on the fragment.
     */
    private int offset = 0;

    /**
     * Makes the next conversations response replace the list instead of appending to it.
     */
    private boolean isClearGroupChats = false;

    /**
     * Set by onStart before an ad reload, so the ad observer swaps the new ad into the existing
     * list once.
     */
    private boolean isRefreshOnNativeChat = false;
    /**
     * Time in milliseconds of the last ad load, starting at fragment construction; onStart
     * compares against it.
     */
    private long startTime = System.currentTimeMillis();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_group_chats, container, false);
        // Without an activity, no ViewModel or listener is attached and the bare layout is
        // returned.
        if (getActivity() == null) {
            isFirstViewCreated = false;
            return rootView;
        }

        // Scoped to the activity, so the same instance and its LiveData outlive this fragment's
        // views.
        SocialViewModel socialViewModel = new ViewModelProvider(getActivity()).get(SocialViewModel.class);
        setUpGroupChats(rootView, socialViewModel);
        setUpSearchView(rootView, socialViewModel);
        setUpCreateGroupChatButton(rootView);

        isFirstViewCreated = false;
        return rootView;
    }

    private void setUpGroupChats(View rootView, SocialViewModel socialViewModel) {
        final SpinKitView loading = rootView.findViewById(R.id.loading);
        final RecyclerView groupChatsRv = rootView.findViewById(R.id.item_rv);
        groupChatsRv.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An ad takes both columns, so it fills a whole row.
                return (groupChats.get(position) instanceof NativeAd) ? 2 : 1;
            }
        });
        groupChatsRv.setLayoutManager(layoutManager);
        final GroupConversationAdapter groupConversationAdapter = new GroupConversationAdapter(getContext(), R.layout.row_group_chat);
        groupConversationAdapter.setListener(conversation -> {
            Bundle args = new Bundle();
            args.putString("conversation_code", conversation.getCode());
            args.putString("conversation_title", conversation.getTitle());
            // The interstitial is shown first and navigation runs in its callback; without an
            // activity the code navigates directly.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(rootView).navigate(R.id.action_view_group_chat_dest, args));
            } else {
                Navigation.findNavController(rootView).navigate(R.id.action_view_group_chat_dest, args);
            }
        });
        groupChatsRv.setAdapter(groupConversationAdapter);
        groupConversationAdapter.updateData(groupChats);
        groupConversationAdapter.notifyDataSetChanged();

        // loadMoreItems advances offset by one page before requesting it, e.g. from 0 to LIMIT,
        // which asks for items LIMIT to 2*LIMIT-1.
        groupChatsRv.addOnScrollListener(new PaginationListener(layoutManager, SocialViewModel.LIMIT) {
            @Override
            protected void loadMoreItems() {
                offset += SocialViewModel.LIMIT;
                isLoading = true;
                loading.setVisibility(View.VISIBLE);
                socialViewModel.requestGroupChats(keyword, SocialViewModel.LIMIT, offset);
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

        // Reloads everything seen so far in one request from index 0: after view recreation with
        // offset 2*LIMIT, it asks for 3*LIMIT items. The flag then makes that response replace the
        // list.
        socialViewModel.requestGroupChats(keyword, offset + SocialViewModel.LIMIT, 0);
        isClearGroupChats = true;
        if (isFirstViewCreated) {
            loading.setVisibility(View.VISIBLE);
        }

        socialViewModel.getNativeAdGroupChats().observe(getViewLifecycleOwner(),
                nativeAd -> {
                    if (isRefreshOnNativeChat) {
                        if (nativeAd != null && getActivity() != null) {
                            RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
                            if (remoteConfig != null) {
                                long position = remoteConfig.getGroupChatsNativeAdsPosition();
                                // Replace the previously shown ad at this position, or at the end
                                // of a list shorter than it
                                int adIndex = (int) Math.min(position, groupChats.size() - 1);
                                if (adIndex >= 0 && groupChats.get(adIndex) instanceof NativeAd) {
                                    groupChats.remove(adIndex);
                                }
                                // The size is read after any removal, so a shorter list gets the
                                // ad appended at its end.
                                groupChats.add((int) Math.min(position, groupChats.size()), nativeAd);
                                groupConversationAdapter.updateData(groupChats);
                                groupConversationAdapter.notifyDataSetChanged();
                            }
                        }
                        // Cleared even when the ad or config is missing, so each onStart trigger
                        // causes at most one swap.
                        isRefreshOnNativeChat = false;
                    }

                    // Conversations are observed only after the ad LiveData emits (possibly null),
                    // by one observer at a time. The captured ad is used when the first page is built.
                    socialViewModel.getGroupChats().removeObservers(getViewLifecycleOwner());
                    socialViewModel.getGroupChats().observe(getViewLifecycleOwner(), conversations -> {
                        // Every emission, including null, ends the loading state and hides the
                        // spinner.
                        isLoading = false;
                        loading.setVisibility(View.GONE);
                        if (conversations == null) {
                            return;
                        }

                        // For example, with LIMIT 20 a response of 7 marks the last page.
                        if (conversations.size() < SocialViewModel.LIMIT) {
                            isLastPage = true;
                        }

                        // offset 0 also covers a search reset, whose response must replace the
                        // current results.
                        if (isClearGroupChats || offset == 0) {
                            groupChats.clear();
                            isClearGroupChats = false;
                        }
                        groupChats.addAll(conversations);

                        // Equal sizes mean the list was just rebuilt from this page, so the ad is
                        // inserted once. For example, position 4 puts it after four conversations (at the end of a shorter page).
                        if (groupChats.size() == conversations.size() && nativeAd != null && getActivity() != null) {
                            RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
                            if (remoteConfig != null) {
                                long position = remoteConfig.getGroupChatsNativeAdsPosition();
                                groupChats.add((int) Math.min(position, groupChats.size()), nativeAd);
                            }
                        }

                        // The list is passed again after each change, and notifyDataSetChanged
                        // redraws the whole grid.
                        groupConversationAdapter.updateData(groupChats);
                        groupConversationAdapter.notifyDataSetChanged();
                    });
                });
    }

    private void setUpSearchView(View rootView, SocialViewModel socialViewModel) {
        final SpinKitView loading = rootView.findViewById(R.id.loading);
        final SearchView searchView = rootView.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.group_chat_query_hint));
        searchView.setSubmitButtonEnabled(true);
        // Searchable info from the activity sends submissions through the activity's search
        // handling. The app search data tags them with this fragment's destination so the result
        // comes back through MainActivityViewModel.
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        Bundle appSearchData = new Bundle();
        appSearchData.putSerializable(MainActivity.SEARCH_DEST, getSearchDestination());
        searchView.setAppSearchData(appSearchData);

        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // Closing the search restarts with a null keyword, which requests the unfiltered list.
        closeButton.setOnClickListener(v -> resetGetGroupChats(searchView,
                loading, socialViewModel, null));
        new ViewModelProvider(getActivity()).get(MainActivityViewModel.class)
                .getSearchResultLiveData()
                .observe(getViewLifecycleOwner(), searchResult -> {
                    // Results tagged with other destinations are ignored here.
                    if (searchResult.getDestination() == SearchDestination.GROUP_CHAT) {
                        resetGetGroupChats(searchView, loading, socialViewModel,
                                searchResult.getQuery());
                    }
                });
    }

    private void setUpCreateGroupChatButton(View rootView) {
        // Initial visibility comes from the stored session user; after that it follows the login
        // LiveData.
        User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
        final FloatingActionButton createGroupChatButton = rootView.findViewById(R.id.fab);
        createGroupChatButton.setOnClickListener(v -> Navigation.findNavController(rootView).navigate(R.id.action_view_create_group_chat_dest));
        if (user != null) {
            createGroupChatButton.setVisibility(View.VISIBLE);
        } else {
            createGroupChatButton.setVisibility(View.GONE);
        }
        new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).getIsLogin().observe(getViewLifecycleOwner(), isLogin -> {
            if (isLogin) {
                createGroupChatButton.setVisibility(View.VISIBLE);
            } else {
                createGroupChatButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resetting offset to 0 makes the next response replace the list through the offset check in
     * the conversations observer. A null query also clears the search text.
     */
    private void resetGetGroupChats(SearchView searchView, View loading, SocialViewModel socialViewModel,
                                    String searchQuery) {
        keyword = searchQuery;
        offset = 0;
        isLastPage = false;
        loading.setVisibility(View.VISIBLE);
        searchView.setQuery(keyword, false);
        searchView.clearFocus();
        // Only the first page is requested, unlike the initial load, which re-requests every page
        // loaded so far.
        socialViewModel.requestGroupChats(keyword, SocialViewModel.LIMIT, 0);
    }

    @Override
    public SearchDestination getSearchDestination() {
        return SearchDestination.GROUP_CHAT;
    }

    /**
     * Setting a null destination and query means that, when the view observes again, the last
     * GROUP_CHAT search does not match and is not run again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            new ViewModelProvider(getActivity()).get(MainActivityViewModel.class)
                    .setSearchResultLiveData(null, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Integer division gives whole seconds, e.g. 95000 ms is 95 s. A reload happens only when
        // this is strictly greater than the configured duration, e.g. 90.
        long duration = (currentTime - startTime) / 1000;
        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
        if (remoteConfig == null) {
            return;
        }
        long refreshAdsDuration = remoteConfig.getNativeGroupChatsRefreshDuration();
        if (duration > refreshAdsDuration) {
            Log.d("mylog", "reload native group chats after " + refreshAdsDuration);
            SocialViewModel socialViewModel = new ViewModelProvider(getActivity()).get(SocialViewModel.class);
            isRefreshOnNativeChat = true;
            // startTime moves forward only when a reload is triggered, so the elapsed time keeps
            // growing across starts until then.
            socialViewModel.loadNativeAdGroupChats();
            startTime = currentTime;
        }
    }
}
