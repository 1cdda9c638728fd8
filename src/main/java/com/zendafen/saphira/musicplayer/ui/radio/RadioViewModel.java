/*
 * Fetches the radio station list through MusicRequestService as soon as the ViewModel is built and
 * publishes the result, or null on failure, as LiveData for RadioFragment.
 */
package com.zendafen.saphira.musicplayer.ui.radio;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

import java.util.List;

public class RadioViewModel extends AndroidViewModel {

    private final MutableLiveData<List<Song>> radios = new MutableLiveData<>();

    public RadioViewModel(@NonNull Application application) {
        super(application);

        // Because the request starts here, observers receive the result without calling anything
        // themselves; a later call to requestRadios replaces the value.
        requestRadios();
    }

    public void requestRadios() {
        MusicRequestService requestService = MusicRequestService.getInstance(getApplication());
        requestService.getRadios(new APICallback<List<Song>>() {
            @Override
            public void onSuccess(List<Song> songs) {
                radios.setValue(songs);
            }

            @Override
            public void onError(NetworkError error) {
                // Null signals failure, and the observer then only hides its spinner. setValue
                // must run on the main thread, so both callbacks are expected to arrive there.
                radios.setValue(null);
            }
        });
    }

    public MutableLiveData<List<Song>> getRadios() {
        return radios;
    }
}
