/*
 * Builds a form that either creates a new group conversation or edits an existing one, choosing
 * the mode by whether a conversation code came in the arguments. In create mode the cover starts
 * as the session user's avatar; in edit mode the fields come from the group loaded through
 * SocialViewModel. The cover can be replaced by picking a gallery image, cropping it with uCrop,
 * compressing it and uploading it. The returned URL goes into coverUrl, which the submit handler
 * sends as the thumbnail. On a successful create or update the screen navigates to the group chat
 * with the returned code and title.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.UploadImageResp;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreateGroupChatFragment extends ToolbarFragment implements UCropFragmentCallback {
    /**
     * Key used both to read the argument in onCreate and to pass the code on to the group chat
     * destination.
     */
    public static final String CONVERSATION_CODE = "conversation_code";
    /**
     * For crop
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Lets onActivityResult tell the gallery result apart from UCrop.REQUEST_CROP.
     */
    private final int pickImageRequestCode = 1;
    /**
     * Read once in onCreate; null selects create mode for both the toolbar title and the form.
     */
    private String conversationCode; // dùng để edit group convervation
    /**
     * Thumbnail URL sent on create or update. It is prefilled from the avatar or the existing
     * thumbnail and overwritten by a finished upload, so submitting while an upload is still
     * running sends the earlier value.
     */
    private String coverUrl;

    private RoundedImageView thumbnail;
    /**
     * Shown before each request and hidden again in every callback path.
     */
    RelativeLayout loadingContainer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the code stays null and the create form is used.
        if (getArguments() != null) {
            conversationCode = getArguments().getString(CONVERSATION_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_group_chat, container, false);

        thumbnail = view.findViewById(R.id.thumbnail);
        loadingContainer = view.findViewById(R.id.loading_container);
        // Runs after onCreate, so conversationCode is already set when the title is chosen.
        setUpToolbar(view);

        setUpForm(view, conversationCode);


        return view;
    }

    @Override
    protected void setUpToolbar(@NonNull View view) {
        super.setUpToolbar(view);

        // The base setup may leave no toolbar; then the title step is skipped.
        if (getToolbar() == null) {
            return;
        }

        String title = conversationCode != null ? getString(R.string.edit_grp_chat) : getString(R.string.create_conversation_title);

        getToolbar().setTitle(title);
    }

    private void setUpForm(@NonNull View view, String code) {
        TextView changeThumbnail = view.findViewById(R.id.change_thumbnail);

        if (code == null) {
            setUpCreateForm(view);
        } else {
            setUpEditForm(view, code);
        }

        // The cover picker is wired in both modes.
        changeThumbnail.setOnClickListener(v -> {
            pickFromGallery();
        });
    }

    private void setUpCreateForm(@NonNull View view) {
        Button updateBtn = view.findViewById(R.id.update_btn);
        EditText title = view.findViewById(R.id.title_input);
        EditText desc = view.findViewById(R.id.desc_input);

        if (getActivity() != null) {
            User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (user != null && user.getAvatar() != null) {
                Picasso.get()
                        .load(user.getAvatar())
                        .fit()
                        .centerCrop()
                        .into(thumbnail);
                // Without a picked image, the creator's avatar becomes the group thumbnail.
                coverUrl = user.getAvatar();
            }
        }
        updateBtn.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            // The session user is read again at click time because the creator id comes from it.
            User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (user == null) {
                return;
            }
            String titleStr = title.getText().toString();
            // Only the title is required; an empty description is sent as an empty string.
            if (TextUtils.isEmpty(titleStr)) {
                title.setError(getString(R.string.conversation_title_empty_err));
                return;
            }
            Conversation conversation = new Conversation();
            conversation.setTitle(titleStr);
            conversation.setDescription(desc.getText().toString());
            conversation.setType(ConversationType.GROUP.getValue());
            conversation.setCreatorId(user.getId());
            conversation.setThumbnailUrl(coverUrl);

            loadingContainer.setVisibility(View.VISIBLE);
            ChatRequestService.getInstance(getActivity()).createGroupConversation(conversation, new APICallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    // The user may have left the screen while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.create_conversation_success, Toast.LENGTH_LONG).show();
                    loadingContainer.setVisibility(View.GONE);

                    // The bundle carries the code and title from the server response, not the
                    // typed values.
                    Bundle bundle = new Bundle();
                    bundle.putString(CONVERSATION_CODE, conversation.getCode());
                    bundle.putString("conversation_title", conversation.getTitle());

                    NavHostFragment.findNavController(CreateGroupChatFragment.this)
                            .navigate(R.id.action_view_group_chat_dest, bundle);
                }

                @Override
                public void onError(NetworkError networkError) {
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    loadingContainer.setVisibility(View.GONE);
                }
            });
        });

    }
    private void setUpEditForm(@NonNull View view, String code) {
        // When detached, nothing is requested and the form stays empty.
        if (getActivity() == null) {
            return;
        }
        // The ViewModel is scoped to this fragment, so it lives as long as this screen does.
        SocialViewModel viewModel = new ViewModelProvider(this).get(SocialViewModel.class);
        // The request is made before observing; its result arrives through the getGroupChat
        // LiveData.
        viewModel.requestGetGroupChat(code);
        loadingContainer.setVisibility(View.VISIBLE);
        // Each emission hides the loader, rebinds the fields and replaces the button listener, so
        // only the latest loaded conversation is ever submitted.
        viewModel.getGroupChat().observe(getViewLifecycleOwner(), conversation -> {
            loadingContainer.setVisibility(View.GONE);
            // A null result leaves the form empty with the loader hidden.
            if (conversation == null) {
                return;
            }

            // With no existing thumbnail, coverUrl keeps its value, which is null unless an upload
            // already finished.
            if (conversation.getThumbnailUrl() != null) {
                Picasso.get()
                        .load(conversation.getThumbnailUrl())
                        .fit()
                        .centerCrop()
                        .into(thumbnail);
                coverUrl = conversation.getThumbnailUrl();
            }
            Button updateBtn = view.findViewById(R.id.update_btn);
            EditText title = view.findViewById(R.id.title_input);
            EditText desc = view.findViewById(R.id.desc_input);

            title.setText(conversation.getTitle());
            desc.setText(conversation.getDescription());
            updateBtn.setOnClickListener(v -> {
                if (getActivity() == null) {
                    return;
                }

                String titleStr = title.getText().toString();
                if (TextUtils.isEmpty(titleStr)) {
                    title.setError(getString(R.string.conversation_title_empty_err));
                    return;
                }
                // The loaded object is changed in place, so fields not shown in the form are sent
                // back as loaded.
                conversation.setTitle(titleStr);
                conversation.setDescription(desc.getText().toString());
                conversation.setThumbnailUrl(coverUrl);

                loadingContainer.setVisibility(View.VISIBLE);
                // The update is addressed by the argument code, not by the code inside the loaded
                // object.
                ChatRequestService.getInstance(getActivity()).updateGroupConversation(code ,conversation, new APICallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.create_conversation_success, Toast.LENGTH_LONG).show();
                        loadingContainer.setVisibility(View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putString(CONVERSATION_CODE, conversation.getCode());
                        bundle.putString("conversation_title", conversation.getTitle());

                        NavHostFragment.findNavController(CreateGroupChatFragment.this)
                                .navigate(R.id.action_view_group_chat_dest, bundle);
                    }

                    @Override
                    public void onError(NetworkError networkError) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        loadingContainer.setVisibility(View.GONE);
                    }
                });
            });
        });
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimeTypes = {"image/jpeg", "image/png"};
        // setType accepts any image, and EXTRA_MIME_TYPES narrows the choice to JPEG and PNG.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        // The result returns to onActivityResult with pickImageRequestCode.
        startActivityForResult(Intent.createChooser(intent, "Select photo"), pickImageRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both steps of the cover flow arrive here: a picked image starts cropping, and a crop
        // result starts the upload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickImageRequestCode) {
                final Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        // A crop failure comes back with UCrop.RESULT_ERROR rather than RESULT_OK, so it is
        // checked apart from the branch above.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void startCrop(@NonNull Uri uri) {
        if (getActivity() == null) {
            return;
        }

        // A fixed name in the cache directory, so each crop overwrites the previous output.
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName)));

        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

        // Starting with this fragment routes the crop result to this fragment's onActivityResult.
        uCrop.start(getActivity(), this);
    }


    /**
     * Sometimes you want to adjust more options, it's done via {@link com.yalantis.ucrop.UCrop.Options} class.
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Full quality at crop time; size is reduced later by Compressor in upload.
        options.setCompressionQuality(100);
        return uCrop.withOptions(options);
    }

    /**
     * This method shows how to setup UCrop properties with basic and known fields
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {
        uCrop = uCrop.withAspectRatio(1.5f, 1f);

        final int DEFAULT_MAX_WIDTH = 400;
        // Integer division: 400 / 3 = 133 and 133 * 2 = 266, so the output is at most 400 x 266,
        // slightly under an exact 1.5 ratio.
        final int DEFAULT_MAX_HEIGHT = DEFAULT_MAX_WIDTH / 3 * 2;
        uCrop = uCrop.withMaxResultSize(DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);

        return uCrop;
    }

    private void handleCropResult(@NonNull Intent result) {
        // Reads the cropped file's URI from the result intent.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            upload(resultUri);
        } else {
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void upload(Uri uri) {
        if (getActivity() == null) {
            return;
        }
        if (uri == null || uri.getPath() == null) {
            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        // The crop output is a file URI in the cache, so its path is used directly as a File.
        File imageFile = new File(uri.getPath());
        // The extension is taken before compression from the crop file name, which gives ".jpg"
        // for SampleCropImage.jpg.
        String extension = imageFile.getAbsolutePath().substring(imageFile.getAbsolutePath().lastIndexOf("."));
        try {
            // On success the reference switches to the compressed copy.
            imageFile = new Compressor(getActivity()).compressToFile(imageFile);
        } catch (IOException e) {
            // keep uploading the uncompressed file
        }

        // A random UUID plus the extension, for example a UUID followed by ".jpg", is the file
        // name the server receives.
        String filename = UUID.randomUUID().toString() + extension;
        loadingContainer.setVisibility(View.VISIBLE);

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
        // The image is sent as the multipart field "file".
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", filename, requestBody);
        // This service instance is obtained with the chat token from the remote config and null,
        // unlike the getInstance(getActivity()) calls used for create and update.
        ChatRequestService.getInstance(SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig().getChatToken(), null).uploadGroupCover(fileToUpload, new APICallback<UploadImageResp>() {
            @Override
            public void onSuccess(UploadImageResp data) {
                // An empty response hides the loader and leaves coverUrl unchanged.
                if (data == null) {
                    loadingContainer.setVisibility(View.GONE);
                    return;
                }

                // coverUrl is set even when the view is gone; only the image load is skipped.
                coverUrl = data.getUrl();

                if (thumbnail != null && getActivity() != null) {
                    Picasso.get()
                            .load(data.getUrl())
                            .fit()
                            .centerCrop()
                            .into(thumbnail);
                }
                loadingContainer.setVisibility(View.GONE);

            }

            @Override
            public void onError(NetworkError networkError) {
                loadingContainer.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void handleCropError(@NonNull Intent result) {
        // Reads the Throwable that UCrop stored in the result intent.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("mylog", "handleCropError: ", cropError);
            Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void loadingProgress(boolean showLoader) {

    }

    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        switch (result.mResultCode) {
            case Activity.RESULT_OK:
                handleCropResult(result.mResultData);
                break;
            case UCrop.RESULT_ERROR:
                handleCropError(result.mResultData);
                break;
        }
    }
}
