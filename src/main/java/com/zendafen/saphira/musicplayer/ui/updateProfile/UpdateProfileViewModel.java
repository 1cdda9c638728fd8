/*
 * Holds one observable dirty flag for the profile screen; it is written with setValue, so
 * setIsDirty must be called on the main thread.
 */
package com.zendafen.saphira.musicplayer.ui.updateProfile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class UpdateProfileViewModel extends AndroidViewModel {

    /**
     * Holds no value until setIsDirty is first called.
     */
    private MutableLiveData<Boolean> isDirty = new MutableLiveData<>();

    public UpdateProfileViewModel(@NonNull Application application) {
        super(application);
    }

    public void setIsDirty(Boolean isDirty) {
        this.isDirty.setValue(isDirty);
    }

    public MutableLiveData<Boolean> getIsDirty() {
        return isDirty;
    }
}
