/*
 * Shows one user's profile: header, bio, counts, follow and message buttons, plus a two-tab pager
 * of that user's playlists and favorites. The target user id comes from the fragment arguments in
 * onCreate. onCreateView binds the views, builds the pager, asks ProfileViewModel to load the
 * profile and observes the result, which updateUI draws into the header. The loaded user is kept
 * in a field so the click handlers for followers and messaging can read its id, name and avatar.
 * Follow and message actions open a LoginDialog instead when SharedPrefHelper has no session user.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.customs.FollowButton;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

public class ProfileFragment extends BasePlayFragment {
    /**
     * Argument key read in onCreate; the caller must put the target user's id under it as an int.
     */
    public final static String USER_ID = "user_id";
    FollowButton followBtn;
    private TextView username, bio;
    private ImageView avatar;
    private Button sendMessage;
    /**
     * Stays -1 when the fragment has no arguments, and that -1 is then passed to the profile
     * request, the pager and followUser.
     */
    private int userId = -1;
    private RelativeLayout bioContainer, loadingContainer;
    private FrameLayout profileContainer;
    /**
     * Latest user from the observed profile; null until the first successful load, so the click
     * handlers check it before use.
     */
    private User user;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so arguments without USER_ID give 0, not
        // -1.
        if (getArguments() != null) {
            userId = getArguments().getInt(USER_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_profile, container, false);
        setUpToolbar(root);
        // make dummy view gain focus, to prevent edit text auto focus
        EditText dummy = root.findViewById(R.id.dummy);
        dummy.requestFocus();

        bio = root.findViewById(R.id.bio);
        bioContainer = root.findViewById(R.id.bio_container);
        loadingContainer = root.findViewById(R.id.loading_container);
        profileContainer = root.findViewById(R.id.profile_container);
        RelativeLayout favoritesContainer = root.findViewById(R.id.favorites_container);
        RelativeLayout myPlaylistsContainer = root.findViewById(R.id.my_playlists_container);
        RelativeLayout followersContainer = root.findViewById(R.id.followers_container);

        // Runs before the activity check below, so the pager and its tabs are set up even when no
        // profile is requested.
        loadMyLibrary(root);

        followBtn = root.findViewById(R.id.follow);
        username = root.findViewById(R.id.username);
        avatar = root.findViewById(R.id.avatar);
        sendMessage = root.findViewById(R.id.send_msg);

        // Without an activity, the fragment returns the inflated layout with no profile request,
        // no observer and no click listeners.
        if (getActivity() == null) return root;

        ProfileViewModel profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        // observe
        loadingContainer.setVisibility(View.VISIBLE);
        profileViewModel.requestProfile(userId);
        // The view model posts null on a failed request; then the counts keep their layout text,
        // only the spinner is hidden, and the user field keeps its earlier value.
        profileViewModel.getProfile().observe(getViewLifecycleOwner(), profile -> {
            TextView playlistsCount = root.findViewById(R.id.playlists_count);
            TextView favoritesCount = root.findViewById(R.id.favorites_count);
            TextView followersCount = root.findViewById(R.id.followers_count);
            if (profile != null) {
                playlistsCount.setText("" + profile.getMyPlaylists().size());
                favoritesCount.setText("" + profile.getFavoriteSongs().size());
                followersCount.setText("" + profile.getFollowersCount());
                // updateUI draws from its own parameter, so it does not matter that the field is
                // assigned on the next line.
                updateUI(profile.getUser(), profile.isFollowed());
                user = profile.getUser();

                if (getToolbar() != null && user != null) {
                    getToolbar().setTitle(user.getName());
                }
            }
            loadingContainer.setVisibility(View.GONE);
        });

        followBtn.setOnClickListener(v -> {
            User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (sessionUser == null) {
                LoginDialog dialog = new LoginDialog();
                dialog.show(getChildFragmentManager(), dialog.getTag());
            } else {
                // follow button states: 0 unfollowed, 1 followed, 2 following, 3 unfollowing
                if (followBtn.getState() == FollowButton.STATE_FOLLOWING) {
                    followBtn.setState(FollowButton.STATE_UNFOLLOW_LOADING);
                }
                if (followBtn.getState() == FollowButton.STATE_NOT_FOLLOW) {
                    followBtn.setState(FollowButton.STATE_FOLLOW_LOADING);
                }

                // The same call is made to follow and to unfollow. The Boolean reply sets the
                // final state: true shows following, false shows not following.
                MusicRequestService.getInstance(getActivity()).followUser(userId, new APICallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            followBtn.setState(FollowButton.STATE_FOLLOWING);
                        } else {
                            followBtn.setState(FollowButton.STATE_NOT_FOLLOW);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // Nothing changed, so the pending state goes back to the one it came from.
                        followBtn.setState(followBtn.getState() == FollowButton.STATE_UNFOLLOW_LOADING ? FollowButton.STATE_FOLLOWING : FollowButton.STATE_NOT_FOLLOW);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        favoritesContainer.setOnClickListener(v -> {
            // Page indices match ProfilePagerAdapter.getItem: 1 is the favorites tab and 0 is the
            // playlists tab.
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        });

        myPlaylistsContainer.setOnClickListener(v -> {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        });

        followersContainer.setOnClickListener(v -> {
            // Before the profile has loaded the bundle stays empty, and the follow screen is
            // opened without a username or user id.
            Bundle bundle = new Bundle();
            if (user != null) {
                bundle.putString("username", user.getName());
                bundle.putInt("user_id", user.getId());
            }
            NavController controller = Navigation.findNavController(root);
            controller.navigate(R.id.action_view_follow, bundle);
        });

        sendMessage.setOnClickListener(v -> {
            User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (sessionUser == null) {
                LoginDialog dialog = new LoginDialog();
                dialog.show(getChildFragmentManager(), dialog.getTag());
                return;
            }

            // The receiver data comes from the loaded profile, so tapping before it arrives only
            // shows the error toast.
            if (user != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("receiver_id", user.getId());
                bundle.putString("receiver_name", user.getName());
                bundle.putString("receiver_avatar", user.getAvatar());
                if(getActivity() != null){
                    ((MainActivity)getActivity()).showInterstitial(() -> {
                        NavController controller = Navigation.findNavController(root);
                        controller.navigate(R.id.action_view_inbox, bundle);
                    });
                }else{
                    NavController controller = Navigation.findNavController(root);
                    controller.navigate(R.id.action_view_inbox, bundle);
                }
            } else {
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });

        CollapsingToolbarLayout collapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = root.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts true, so the first expanded offset blanks the title once. It then lets the
            // title be set at most once per collapse and blanked at most once per expand.
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read on the first callback and cached; later layout
                // changes to the app bar do not update it.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                Log.d("mylog", "" + (scrollRange + verticalOffset));

                // Collapsed
                if (scrollRange + verticalOffset <= 0) {
                    if (user != null && getToolbar() != null) {
                        collapsingToolbarLayout.setTitle(user.getName());
                    }
                    isShow = true;
                } else if (isShow) {
                    // The title is set to a single space here, not to an empty string.
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });
        return root;
    }

    /**
     * Gives the adapter the child fragment manager, so the tab fragments belong to this fragment,
     * and passes userId so both tabs show the same user's data.
     */
    private void loadMyLibrary(View root) {
        ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(
                getActivity(), getChildFragmentManager(), userId
        );
        viewPager = root.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = root.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * A non-null user fills the header and sets the follow state from isFollowed. A null user
     * shows the get-started text, hides the follow button and bio, and resets the avatar.
     */
    private void updateUI(User user, boolean isFollowed) {
        if (user != null) {
            followBtn.setVisibility(View.VISIBLE);
            username.setText(user.getName());
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(user.getAvatar())
                        .placeholder(R.drawable.ic_account_circle_menu)
                        .centerCrop()
                        .into(avatar);
                if (user.getAvatar() != null) {
                    // getDimension returns pixels as a float; the cast drops the fraction before
                    // the size goes to the banner colour helper.
                    int size = (int) getActivity().getResources().getDimension(R.dimen.image_size);
                    Color.loadBgBannerAverage(size, profileContainer, user.getAvatar());
                }
                User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
                // When the profile is the logged-in user's own (by the userId argument, not the
                // loaded user's id), the follow and message buttons are hidden.
                if (sessionUser != null && sessionUser.getId() == this.userId) {
                    followBtn.setVisibility(View.GONE);
                    sendMessage.setVisibility(View.GONE);
                } else {
                    followBtn.setVisibility(View.VISIBLE);
                    sendMessage.setVisibility(View.VISIBLE);
                }
            }
            // A null or empty bio hides its container and clears the text, so text from an earlier
            // profile does not stay visible.
            if (user.getBio() != null && !user.getBio().equals("")) {
                bioContainer.setVisibility(View.VISIBLE);
                bio.setText(user.getBio());
            } else {
                bioContainer.setVisibility(View.GONE);
                bio.setText("");
            }
            if (getToolbar() != null) {
                getToolbar().setTitle(user.getName());
            }
            if (isFollowed) {
                followBtn.setState(FollowButton.STATE_FOLLOWING);
            } else {
                followBtn.setState(FollowButton.STATE_NOT_FOLLOW);
            }
        } else {
            username.setText(R.string.get_started);
            followBtn.setVisibility(View.GONE);
            if (getActivity() != null) {
                avatar.setImageResource(R.drawable.ic_account_circle_menu);
            }
            bioContainer.setVisibility(View.GONE);
            if (getActivity() != null) {
                avatar.setImageResource(R.drawable.ic_account_circle_menu);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
