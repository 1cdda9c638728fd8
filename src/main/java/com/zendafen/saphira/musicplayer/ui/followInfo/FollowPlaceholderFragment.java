/*
 * Shows one tab of a user's follow lists, either the users who follow them or the users they
 * follow, in a RecyclerView fed by a FollowViewModel scoped to the parent FollowFragment.
 * newInstance packs the user id and tab type into the arguments, onCreate reads them back, and
 * onCreateView picks the setup path for the tab. Each setup path observes the shared LiveData and
 * swaps the loading spinner for the list or an empty image. Avatar taps navigate to a profile, and
 * follow-button taps go to setupFollowBtn, which calls the follow service and patches the row list
 * on success.
 */
package com.zendafen.saphira.musicplayer.ui.followInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.FollowUserAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.base.TabInterface;
import com.zendafen.saphira.musicplayer.models.entities.FollowUser;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.customs.EmptyImageView;
import com.zendafen.saphira.musicplayer.ui.customs.FollowButton;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.List;

public class FollowPlaceholderFragment extends BasePlayFragment implements TabInterface {

    /**
     * Tab type values passed to newInstance; onCreateView checks only for TAB_FOLLOWER and sends
     * any other value, such as 1 or 7, down the following path.
     */
    public static final int TAB_FOLLOWER = 0;
    public static final int TAB_FOLLOWING = 1;

    /**
     * Argument keys; USER_ID is also the key for the profile id put in the navigation bundle on
     * avatar taps.
     */
    private static final String USER_ID = "user_id";
    private static final String TAB_TYPE = "tab_type";

    /**
     * Defaults used when the fragment is created without arguments: user id -1 and the follower
     * tab.
     */
    private int userId = -1;
    private int tabType = TAB_FOLLOWER;

    /**
     * Assigned in onCreateView, before either setup method runs, because both observe it
     * immediately.
     */
    private FollowViewModel followViewModel;

    /**
     * Stores both values in the arguments Bundle rather than in constructor fields, so they
     * survive the system recreating the fragment.
     */
    public static FollowPlaceholderFragment newInstance(int userId, int tabType) {

        Bundle args = new Bundle();
        args.putInt(TAB_TYPE, tabType);
        args.putInt(USER_ID, userId);

        FollowPlaceholderFragment fragment = new FollowPlaceholderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay; getInt returns 0 for an absent key, so a
        // Bundle lacking TAB_TYPE yields TAB_FOLLOWER.
        if (getArguments() != null) {
            tabType = getArguments().getInt(TAB_TYPE);
            userId = getArguments().getInt(USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no host activity there is no Application for the factory, so nothing is inflated
        // and the container is returned in place of a view.
        if (getActivity() == null) {
            return container;
        }
        // Scoping the ViewModel to the parent fragment rather than this tab gives the follower and
        // following tabs the same instance, so one fetched FollowInfo fills both; the cast expects
        // the parent to be a FollowFragment.
        FollowFragment parentFragment = (FollowFragment)getParentFragment();
        followViewModel = new ViewModelProvider(parentFragment,
                new FollowViewModelFactory(getActivity().getApplication(),
                        userId)).get(FollowViewModel.class);
        View view;
        // Both branches inflate the same layout; only the list bound to it differs.
        if (tabType == TAB_FOLLOWER) {
            view = inflater.inflate(R.layout.fragment_follow_tab_follower, container, false);
            setUpFollower(view);
        } else {
            view = inflater.inflate(R.layout.fragment_follow_tab_follower, container, false);
            setUpFollowing(view);
        }
        return view;
    }

    private void setUpFollower(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.item_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        final FollowUserAdapter adapter = new FollowUserAdapter(R.layout.row_follow_user, getActivity());
        recyclerView.setAdapter(adapter);
        // Empty image and spinner start visible, so the tab shows loading until the first non-null
        // FollowInfo arrives.
        EmptyImageView emptyImageView = view.findViewById(R.id.empty);
        emptyImageView.setVisibility(View.VISIBLE);
        SpinKitView spinKitView = view.findViewById(R.id.loading);
        spinKitView.setVisibility(View.VISIBLE);
        // Observation is tied to the view lifecycle, so updates stop when the view is destroyed.
        followViewModel.getFollowInfo().observe(getViewLifecycleOwner(), followInfo -> {
            // A null value, which the ViewModel publishes after a failed fetch, is ignored and the
            // spinner stays shown.
            if (followInfo == null) {
                return;
            }
            // An empty followers list keeps the empty image visible and switches it to the EMPTY
            // state; any other size hides it.
            if (followInfo.getFollowers().size() == 0) {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyImageView.setState(EmptyImageView.EmptyState.EMPTY);
            } else {
                emptyImageView.setVisibility(View.GONE);
            }
            List<FollowUser> followers = followInfo.getFollowers();
            spinKitView.setVisibility(View.GONE);
            // The adapter gets this same list object, so setupFollowBtn can flip flags on its
            // FollowUser entries and refresh the rows.
            adapter.updateData(followers);
            adapter.notifyDataSetChanged();

            // The listener is replaced on every emission, so its callbacks always hold the latest
            // followers list.
            adapter.setUserClickListener(new FollowUserAdapter.UserClickListener() {
                @Override
                public void onClickAvatar(int userId) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(USER_ID, userId);
                    // While attached, navigation happens only when MainActivity's showInterstitial
                    // runs the callback; the cast expects MainActivity as the host.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showInterstitial(() -> {
                            Navigation.findNavController(view)
                                    .navigate(R.id.action_view_follow_profile, bundle);
                        });
                    } else {
                        // Without an activity the fragment navigates directly through the view's
                        // NavController.
                        Navigation.findNavController(view)
                                .navigate(R.id.action_view_follow_profile, bundle);
                    }
                }

                @Override
                public void onClickFollowBtn(int userId, FollowButton followButton) {
                    setupFollowBtn(userId, followButton, followers, adapter);
                }
            });
        });
    }

    /**
     * Mirrors setUpFollower with the followings list, except that avatar taps always navigate
     * directly without the interstitial step.
     */
    private void setUpFollowing(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.item_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        final FollowUserAdapter adapter = new FollowUserAdapter(R.layout.row_follow_user, getActivity());
        recyclerView.setAdapter(adapter);
        EmptyImageView emptyImageView = view.findViewById(R.id.empty);
        emptyImageView.setVisibility(View.VISIBLE);
        SpinKitView spinKitView = view.findViewById(R.id.loading);
        spinKitView.setVisibility(View.VISIBLE);
        followViewModel.getFollowInfo().observe(getViewLifecycleOwner(), followInfo -> {
            if (followInfo == null) {
                return;
            }
            if (followInfo.getFollowings().size() == 0) {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyImageView.setState(EmptyImageView.EmptyState.EMPTY);
            } else {
                emptyImageView.setVisibility(View.GONE);
            }
            List<FollowUser> followings = followInfo.getFollowings();
            spinKitView.setVisibility(View.GONE);
            adapter.updateData(followings);
            adapter.notifyDataSetChanged();

            adapter.setUserClickListener(new FollowUserAdapter.UserClickListener() {
                @Override
                public void onClickAvatar(int userId) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(USER_ID, userId);
                    Navigation.findNavController(view)
                            .navigate(R.id.action_view_follow_profile, bundle);
                }

                @Override
                public void onClickFollowBtn(int userId, FollowButton followButton) {
                    setupFollowBtn(userId, followButton, followings, adapter);
                }
            });
        });
    }

    // Button states: 0 not followed, 1 followed, 2 following in progress, 3 unfollowing in progress
    final void setupFollowBtn(int userId, FollowButton followButton, List followUsersWithAds, FollowUserAdapter followUserAdapter) {
        // Without an activity there is no context for preferences, the service or toasts, so the
        // tap is dropped.
        if (getActivity() == null) {
            return;
        }

        // The session user decides the flow: a logged-out user gets an error toast on an unfollow
        // tap and a login dialog on a follow tap.
        User loginUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();

        // STATE_FOLLOWING means the tap is an unfollow; every other state, including the two
        // loading states, is handled as a follow tap.
        if (followButton.getState() == FollowButton.STATE_FOLLOWING) {
            if (loginUser == null) {
                Toast.makeText(getActivity(), getText(R.string.something_wrong),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The loading state is set before the request, so the button shows progress until
                // a callback sets a final state.
                followButton.setState(FollowButton.STATE_UNFOLLOW_LOADING);
                // The same followUser call serves both directions; here its Boolean result says
                // whether the user is still followed afterwards.
                MusicRequestService.getInstance(getActivity()).followUser(userId,
                    new APICallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // False means unfollowed: every list entry with this id, duplicates
                            // included, gets followed set to false before the adapter is
                            // refreshed.
                            if (!result) {
                                followButton.setState(FollowButton.STATE_NOT_FOLLOW);
                                for (Object object : followUsersWithAds) {
                                    // Entries that are not FollowUser objects are skipped.
                                    if (!(object instanceof FollowUser)) {
                                        continue;
                                    }
                                    FollowUser followUser = (FollowUser) object;
                                    if (followUser.getId() != userId) {
                                        continue;
                                    }
                                    followUser.setFollowed(false);
                                }
                                followUserAdapter.updateData(followUsersWithAds);
                                followUserAdapter.notifyDataSetChanged();
                            } else {
                                // True means the user is still followed.
                                followButton.setState(FollowButton.STATE_FOLLOWING);
                            }
                        }

                        @Override
                        public void onError(NetworkError error) {
                            // The user is still followed, so the button is given its state back.
                            followButton.setState(FollowButton.STATE_FOLLOWING);
                            // The callback may arrive after the fragment detaches, so the toast is
                            // shown only while an activity exists.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(),
                                        getText(R.string.something_wrong),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
            }
        } else {
            // Logged-out users are asked to log in, and the button keeps its current state.
            if (loginUser == null) {
                LoginDialog loginDialog = new LoginDialog();
                loginDialog.show(getChildFragmentManager(), loginDialog.getTag());
            } else {
                followButton.setState(FollowButton.STATE_FOLLOW_LOADING);
                // Here the Boolean result is not read; any success marks the button and every
                // matching entry as followed.
                MusicRequestService.getInstance(getActivity()).followUser(userId, new APICallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        followButton.setState(FollowButton.STATE_FOLLOWING);
                        for (Object object : followUsersWithAds) {
                            if (!(object instanceof FollowUser)) {
                                continue;
                            }
                            FollowUser followUser = (FollowUser) object;
                            if (followUser.getId() != userId) {
                                continue;
                            }
                            followUser.setFollowed(true);
                        }
                        followUserAdapter.updateData(followUsersWithAds);
                        followUserAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // The user is still not followed, so the button is given its state back.
                        followButton.setState(FollowButton.STATE_NOT_FOLLOW);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getText(R.string.something_wrong),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }
        }
    }
}
