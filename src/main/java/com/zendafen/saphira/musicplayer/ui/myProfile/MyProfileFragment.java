/*
 * Builds the profile screen: a header showing either the signed-in user or a sign-in prompt,
 * counters for playlists, favorites and followers, and a tabbed pager of the user's library.
 * updateUI is the one method that switches the header between those two states. It is called at
 * creation, on each login-state and user-updated emission from the activity-wide
 * MainActivityViewModel, and after the sign-in dialog reports success. The counters come from an
 * activity-scoped MyProfileViewModel, and the view fields are cleared in onDestroyView.
 */
package com.zendafen.saphira.musicplayer.ui.myProfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SettingDialog;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.FCMHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;

public class MyProfileFragment extends BasePlayFragment {
    /**
     * Cached session user, refreshed at creation and on each tap of the followers row; updateUI
     * takes its user as a parameter instead of reading this field.
     */
    private User user;

    private CoordinatorLayout profileContainer;
    private Button signIn;
    private Button updateProfile;
    private TextView username;
    private TextView bio;
    private RelativeLayout bioContainer;
    private ImageView avatar;

    /**
     * Set by loadMyLibrary; the row listeners check it for null because onDestroyView clears it.
     */
    private ViewPager viewPager;
    private TextView followersCount;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // let the dummy view take the focus
        EditText dummy = root.findViewById(R.id.dummy);
        dummy.requestFocus();

        bio = root.findViewById(R.id.bio);
        bioContainer = root.findViewById(R.id.bio_container);
        profileContainer = root.findViewById(R.id.profile_container);
        followersCount = root.findViewById(R.id.followers_count);
        RelativeLayout favoritesContainer = root.findViewById(R.id.favorites_container);
        RelativeLayout myPlaylistsContainer = root.findViewById(R.id.my_playlists_container);
        RelativeLayout followersContainer = root.findViewById(R.id.followers_container);

        // Runs before the favorites and playlists rows get listeners, since those listeners switch
        // tabs on viewPager.
        loadMyLibrary(root);

        signIn = root.findViewById(R.id.sign_in_button);
        signIn.setOnClickListener(view -> {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.show(getChildFragmentManager(), loginDialog.getTag());
            // After a successful login the session user is read again from shared preferences and
            // the header redrawn.
            loginDialog.setListener(() -> updateUI(SharedPrefHelper.getInstance(null).getSessionUser()));
        });

        updateProfile = root.findViewById(R.id.update_profile);
        updateProfile.setOnClickListener(view -> {
            Navigation.findNavController(root).navigate(R.id.action_view_update_profile);
        });

        username = root.findViewById(R.id.username);
        avatar = root.findViewById(R.id.avatar);

        if (getActivity() != null) {
            MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
            mainActivityViewModel.getIsLogin().observe(getViewLifecycleOwner(), isLogin -> {
                // On login the header is refreshed, then the device's Firebase instance token is
                // fetched and stored through FCMHelper; the success listener is tied to the
                // activity, and any exception while storing is swallowed.
                if (isLogin) {
                    User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
                    updateUI(user);

                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), instanceIdResult -> {
                        try {
                            String deviceToken = instanceIdResult.getToken();
                            FCMHelper.storeNewToken(deviceToken, getActivity());
                        } catch (Exception ignore) {

                        }

                    });
                } else {
                    updateUI(null);
                }
            });

            // The emitted value is ignored; each emission redraws the header from the current
            // session user.
            mainActivityViewModel.getIsUserUpdated().observe(getViewLifecycleOwner(), isUpdated -> {
                User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
                updateUI(user);
            });


            // Activity scope means this ViewModel and its queries outlive this fragment's view and
            // are shared with anything requesting it from the same activity.
            MyProfileViewModel profileViewModel = new ViewModelProvider(getActivity()).get(MyProfileViewModel.class);
            profileViewModel.getMyPlaylists().observe(getViewLifecycleOwner(), playlists -> {
                TextView playlistsCount = root.findViewById(R.id.playlists_count);
                if (playlists != null) {
                    int count = playlists.size();
                    // A null first element is not counted: [null, A, B] shows 2, the same as [A,
                    // B]. A null list leaves the previous text.
                    if (playlists.size() > 0 && playlists.get(0) == null) {
                        count = count - 1;
                    }

                    playlistsCount.setText(count + "");
                }
            });

            profileViewModel.getMyFavorites().observe(getViewLifecycleOwner(), songs -> {
                TextView favoritesCount = root.findViewById(R.id.favorites_count);
                if (songs != null) {
                    favoritesCount.setText(songs.size() + "");
                }
            });

            // The header is drawn at once from shared preferences instead of waiting for the
            // observers above, which deliver only after the view lifecycle starts.
            user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            updateUI(user);
        }

        ImageView settings = root.findViewById(R.id.settings);
        settings.setOnClickListener(v -> {
            SettingDialog settingDialog = new SettingDialog();
            settingDialog.show(getChildFragmentManager(), settingDialog.getTag());
        });

        // Index 1 is used for favorites and 0 for playlists, so these must match the page order of
        // MyProfilePagerAdapter.
        favoritesContainer.setOnClickListener(v -> {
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
            // Re-reading the session on each tap picks up any login or logout since creation.
            user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();

            if (user != null) {
                // intercept ads
                Bundle bundle = new Bundle();
                // The follow-info destination receives username and user_id, and navigation
                // happens only in the callback given to showInterstitial.
                bundle.putString("username", user.getName());
                bundle.putInt("user_id", user.getId());

                ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_my_profile_follow_info, bundle));
            } else {
                // No success listener is set here, unlike the sign-in button, so the header is not
                // redrawn from this dialog.
                LoginDialog loginDialog = new LoginDialog();
                loginDialog.show(getChildFragmentManager(), loginDialog.getTag());
            }
        });

        return root;
    }

    private void loadMyLibrary(View root) {
        // Pages use the child fragment manager, so they belong to this fragment;
        // setupWithViewPager builds the tabs from the adapter's page titles.
        MyProfilePagerAdapter pagerAdapter = new MyProfilePagerAdapter(getActivity(), getChildFragmentManager());
        viewPager = root.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = root.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    private void updateUI(User user) {
        // Signed-in branch: name and avatar image, plus a banner colour derived from the avatar
        // URL when one exists; sign-in is hidden and update-profile shown.
        if (user != null) {
            this.username.setText(user.getName());
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(user.getAvatar())
                        .centerCrop()
                        .into(avatar);
            }

            if (user.getAvatar() != null) {
                int size = (int) getActivity().getResources().getDimension(R.dimen.image_size);
                Color.loadBgBannerAverage(size, profileContainer, user.getAvatar());
            }

            signIn.setVisibility(View.GONE);
            updateProfile.setVisibility(View.VISIBLE);

            // A null or empty bio hides the whole bio row and clears its text.
            if (user.getBio() != null && !user.getBio().equals("")) {
                bioContainer.setVisibility(View.VISIBLE);
                bio.setText(user.getBio());
            } else {
                bioContainer.setVisibility(View.GONE);
                bio.setText("");
            }

            followersCount.setText(user.getFollowersCount() + "");
        } else {
            // Signed-out branch resets every header element: the get-started text, the default
            // avatar, a hidden bio row and "-" as follower count.
            this.username.setText(R.string.get_started);
            this.signIn.setVisibility(View.VISIBLE);
            this.updateProfile.setVisibility(View.GONE);

            if (getActivity() != null) {
                this.avatar.setImageResource(R.drawable.ic_account_circle_menu);
            }

            this.bioContainer.setVisibility(View.GONE);
            this.avatar.setImageResource(R.drawable.ic_account_circle_menu);
            followersCount.setText("-");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references lets the destroyed view hierarchy be released while the
        // fragment itself lives on; observers bound to the view lifecycle are removed at this
        // point.
        profileContainer = null;
        signIn = null;
        updateProfile = null;
        username = null;
        bio = null;
        bioContainer = null;
        avatar = null;
        viewPager = null;
        followersCount = null;
    }
}
