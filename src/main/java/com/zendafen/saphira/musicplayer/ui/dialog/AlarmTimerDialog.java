package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendafen.saphira.musicplayer.R;

/**
 * Sleep timer: picks after how many minutes playback pauses. Start hands the minutes to the
 * listener, Turn off cancels a running timer; the player keeps the timer itself.
 */
public class AlarmTimerDialog extends Dialog {
    private static final int MIN_MINUTE = 1;
    private static final int MAX_MINUTE = 180;
    private static final int DEFAULT_MINUTE = 30;

    public interface AlarmTimerListener {
        void onCancel();

        void onOk(int minute);
    }

    private AlarmTimerListener listener;
    private int alarmMinute = DEFAULT_MINUTE;

    public AlarmTimerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alarm_timer);

        NumberPicker minutePicker = findViewById(R.id.alarm_minute_picker);
        TextView btnOk = findViewById(R.id.btn_alarm_ok);
        TextView btnCancel = findViewById(R.id.btn_alarm_cancel);

        minutePicker.setMinValue(MIN_MINUTE);
        minutePicker.setMaxValue(MAX_MINUTE);
        minutePicker.setValue(alarmMinute);

        btnOk.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOk(minutePicker.getValue());
            }
            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });
    }

    /**
     * Minutes shown when the dialog opens, e.g. those left on a running timer; kept within the
     * picker's range.
     */
    public void setAlarmMinute(int minute) {
        alarmMinute = Math.max(MIN_MINUTE, Math.min(MAX_MINUTE, minute));
    }

    public void setListener(AlarmTimerListener listener) {
        this.listener = listener;
    }
}
