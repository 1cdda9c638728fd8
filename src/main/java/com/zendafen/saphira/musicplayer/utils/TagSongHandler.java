/*
 * Lets an EditText hold song tags that act as single units. insert appends a bracketed title
 * covered by a SongSpan, and the watcher callbacks delete a whole tag once an edit removes or
 * replaces any of its characters. beforeTextChanged records the overlapping spans in
 * mSpansToRemove, and afterTextChanged, which runs after the edit, removes those spans and their
 * remaining text.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zendafen.saphira.musicplayer.models.entities.Song;

import java.util.ArrayList;
import java.util.Iterator;

public class TagSongHandler implements TextWatcher {
    private final EditText mEditor;
    private final ArrayList<SongSpan> mSpansToRemove = new ArrayList<>();
    public TagSongHandler(EditText editor) {
        mEditor = editor;
        mEditor.addTextChangedListener(this);
    }

    public void insert(final Song song) {
        // The spaces and brackets are part of the tag, so deleting any of them removes the whole
        // tag.
        String spanText = " [" + song.getTitle() + "] ";
        SpannableString spannableString = new SpannableString(spanText);

        SongSpan songSpan = new SongSpan(song) {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.rgb(255, 165, 0));
            }
        };

        // Exclusive bounds keep text typed at either edge outside the span; the tag is appended at
        // the end of the text, not at the cursor.
        spannableString.setSpan(songSpan, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditor.append(spannableString);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Pure insertions replace nothing, so typing inside a tag keeps it.
        if (count <= 0) {
            return;
        }

        final Editable text = mEditor.getEditableText();

        final int end = start + count;
        final SongSpan[] spans = mEditor.getText().getSpans(start, end, SongSpan.class);
        for (SongSpan span : spans) {
            final int spanStart = text.getSpanStart(span);
            final int spanEnd = text.getSpanEnd(span);

            // getSpans also returns spans that only touch the range, and this check skips them.
            // For a tag at 10..18, deleting the char at 17 (start 17, count 1) overlaps and is
            // collected, while deleting at 18 is not.
            if (spanStart >= end || spanEnd <= start) {
                continue;
            }

            mSpansToRemove.add(span);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final Editable text = mEditor.getEditableText();
        final Iterator<SongSpan> iterator = mSpansToRemove.iterator();
        while (iterator.hasNext()) {
            final SongSpan span = iterator.next();
            final int start = text.getSpanStart(span);
            final int end = text.getSpanEnd(span);

            // The span is removed before delete, so the nested watcher callbacks raised by delete
            // no longer find it and do not collect it again.
            text.removeSpan(span);

            // After the edit the span may already be empty, and then nothing needs deleting.
            if (start != end) {
                text.delete(start, end);
            }
            iterator.remove();
        }
        mSpansToRemove.clear();
    }
}
