/*
 * Renders a chat message list in which Message rows and native ad rows share one list. Each
 * message row shows the send time, the text with clickable spans built from the message's
 * properties, and the sender's coloured name and avatar. Span clicks open a song through the song
 * listener or pass a Play Store or Instagram link to Helper. Name and avatar clicks report the
 * sender id through the user click listener, for normal messages only. Both listeners are optional
 * and are read at click time, so they can be set after rows are bound.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.MessageExtraType;
import com.zendafen.saphira.musicplayer.interfaces.MessageType;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.models.entities.message.AppPlayStore;
import com.zendafen.saphira.musicplayer.models.entities.message.InstagramProp;
import com.zendafen.saphira.musicplayer.models.entities.message.Property;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.color.AvatarConstants;
import com.zendafen.saphira.musicplayer.utils.color.AvatarGenerator;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of Message objects and, for ad rows, NativeAd objects; any element that is not a
     * Message is treated as an ad.
     */
    private final List data = new ArrayList();
    private final Context context;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;
    private MessageAdapter.SongListener songListener;
    private MessageAdapter.UserClickListener userClickListener;
    private final int resource;

    public MessageAdapter(int resource, Context context) {
        this.resource = resource;
        this.context = context;
    }

    public void setSongListener(MessageAdapter.SongListener listener) {
        this.songListener = listener;
    }

    public void setUserClickListener(MessageAdapter.UserClickListener listener) {
        this.userClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the item type gets the ad layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new MessageAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_message, parent, false);
            return new MessageAdapter.AdViewHolder(view);
        }
    }

    /**
     * Replaces all rows; no change notification is sent from here.
     */
    public void updateData(List newData) {
        data.clear();
        data.addAll(newData);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageAdapter.ViewHolder) {
            Message message = (Message) data.get(position);
            MessageAdapter.ViewHolder vh = ((MessageAdapter.ViewHolder) holder);

            if (vh.createdAt != null) {
                // getSendAt is taken as epoch milliseconds.
                Date date = (new Date(message.getSendAt()));
                // Uses a 12-hour clock with an AM/PM marker in the default locale, so a send time
                // of 14:05 shows as 02:05 PM.
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                String timeUpdated = formatter.format(date);
                vh.createdAt.setText(timeUpdated);
            }

            if (vh.message != null) {
                String content = message.getMsg();

                try {
                    // set color for message

                    Config config = SharedPrefHelper.getInstance(this.context).getConfig();
                    // Each property marks a character range of the message text that becomes its
                    // own clickable span.
                    Spannable spannable = new SpannableString(content);

                    if (message.getProperties() != null) {
                        for (Property property : message.getProperties()) {
                            // SPAN_EXCLUSIVE_EXCLUSIVE covers characters start to end-1; a range
                            // outside the text makes setSpan throw, which lands in the catch
                            // below.
                            spannable.setSpan(
                                    new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            // With an updating value of 38, a tap does nothing,
                                            // yet the span is still drawn in its link style.
                                            if (config.getUpdating() == 38) {
                                                return;
                                            }

                                            if (property.getType().equals(MessageExtraType.SONG.getValue())) {
                                                // open song detail
                                                if (songListener != null) {
                                                    // The extra becomes a Song by writing it to JSON and
                                                    // parsing that back, so any object whose field names
                                                    // match the Song fields converts.
                                                    Gson gson = new Gson();
                                                    String json = gson.toJson(property.getExtra());
                                                    Song song = gson.fromJson(json, Song.class);

                                                    songListener.onClickSong(song);
                                                }
                                            } else if (property.getType().equals(MessageExtraType.PLAYSTORE.getValue())) {
                                                // property extra of play store
                                                Gson gson = new Gson();
                                                String json = gson.toJson(property.getExtra());
                                                // A null extra becomes the JSON null, which fromJson
                                                // turns back into null, so the link is skipped.
                                                AppPlayStore appPlayStore = gson.fromJson(json, AppPlayStore.class);

                                                if (appPlayStore != null) {
                                                    Helper.goToApp(context, appPlayStore.getUrl());
                                                }
                                            } else if (property.getType().equals(MessageExtraType.INSTAGRAM.getValue())) {
                                                Gson gson = new Gson();
                                                String json = gson.toJson(property.getExtra());
                                                InstagramProp instagramProp = gson.fromJson(json, InstagramProp.class);

                                                if (instagramProp != null) {
                                                    Helper.goToInstagram(context, instagramProp.getUrl());
                                                }
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            super.updateDrawState(ds);
                                            // Underline is off by default, and only Play Store
                                            // links turn it back on.
                                            ds.setUnderlineText(false);

                                            if (property.getType().equals(MessageExtraType.PLAYSTORE.getValue())) {
                                                ds.setUnderlineText(true);
                                                String color = "#e57373";
                                                // The sender's colour replaces the fallback; a
                                                // missing sender or config throws inside the try and
                                                // leaves the fallback in place.
                                                try {
                                                    color = message.getSender().getConfig().getColor();
                                                } catch (Exception e) {
                                                }

                                                ds.setColor(Color.parseColor(color));
                                            } else if (property.getType().equals(MessageExtraType.INSTAGRAM.getValue())) {
                                                String color = "#e57373";
                                                try {
                                                    color = message.getSender().getConfig().getColor();
                                                } catch (Exception e) {
                                                }

                                                ds.setColor(Color.parseColor(color));
                                            } else {
                                                // Song spans and every other type are drawn in a
                                                // fixed orange.
                                                ds.setColor(Color.parseColor("#FFA500"));
                                            }

                                        }
                                    },
                                    property.getStart(),
                                    property.getEnd(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            vh.message.setText(spannable);
                        }
                    }

                    vh.message.setText(spannable);
                } catch (Exception e) {
                    // If building the spans fails, for example on a null text or an out-of-range
                    // property, the row shows the plain text with no links.
                    vh.message.setText(content);
                }

                // Needed so taps on the ClickableSpans reach onClick; without it the spans are
                // drawn but do not respond.
                vh.message.setMovementMethod(LinkMovementMethod.getInstance());

                // This block runs only when there is a sender; with none, the name, avatar and
                // their click handlers are not updated.
                User user = message.getSender();

                if (user != null) {
                    // Blue default for senders without a config; the same colour tints the name
                    // and the generated placeholder avatar.
                    String color = "#2196F3";

                    if (user.getConfig() != null) {
                        color = user.getConfig().getColor();
                    }

                    Spannable spannable = new SpannableString(user.getName());

                    // The colour span covers the whole name, from 0 to its length.
                    spannable.setSpan(
                            new ForegroundColorSpan(Color.parseColor(color)),
                            0,
                            user.getName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    vh.username.setText(spannable);

                    BitmapDrawable bitmapDrawable = AvatarGenerator.Companion.avatarImage(
                            context.getApplicationContext(),
                            100,
                            AvatarConstants.Companion.getRECTANGLE(),
                            user.getName(),
                            Color.parseColor(color)
                    );

                    // fit waits until the avatar view has a size, and centerCrop then fills it.
                    Picasso.get()
                            .load(user.getAvatar())
                            .placeholder(bitmapDrawable)
                            .fit()
                            .centerCrop()
                            .into(vh.avatar);

                    // Only normal messages make the name and avatar clickable.
                    if (message.getType().equals(MessageType.NORMAL.getValue())) {
                        vh.username.setOnClickListener(view -> {
                            if (userClickListener != null) {
                                userClickListener.onClickAvatar(message.getSenderId());
                            }
                        });

                        vh.avatar.setOnClickListener(v -> {
                            if (userClickListener != null) {
                                userClickListener.onClickAvatar(message.getSenderId());
                            }
                        });
                    } else {
                        // Clearing the handlers stops a reused holder from keeping the handler of
                        // a normal message it showed before.
                        vh.username.setOnClickListener(null);
                        vh.avatar.setOnClickListener(null);
                    }
                }
            }
        } else {
            // Rows that are not messages hold a NativeAd, which fills the inflated native message
            // layout.
            AdHelper.inflateNativeSong(
                    ((MessageAdapter.AdViewHolder) holder).viewRoot,
                    (NativeAd) data.get(position)
            );
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof Message) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_ADS;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView createdAt;
        TextView message;
        ImageView avatar;
        TextView username;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            createdAt = itemView.findViewById(R.id.msg_at);
            message = itemView.findViewById(R.id.message);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(View view) {
            super(view);
            viewRoot = view;
        }
    }

    /**
     * Receives the sender id when the name or avatar of a normal message is tapped.
     */
    public interface UserClickListener {
        void onClickAvatar(int userId);
    }


    /**
     * Receives the Song parsed from a song span's extra.
     */
    public interface SongListener {
        void onClickSong(Song song);
    }
}
