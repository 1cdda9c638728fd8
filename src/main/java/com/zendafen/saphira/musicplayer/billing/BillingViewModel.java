/*
 * Wraps the application-wide billing data source for UI code, passing purchase checks and the
 * billing response code through to it and handing it out as a lifecycle observer.
 */
package com.zendafen.saphira.musicplayer.billing;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.base.MyApplication;

public class BillingViewModel extends AndroidViewModel {

    BillingDataSource billingDataSource;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        // The cast requires the app's Application class to be MyApplication, or this constructor
        // throws ClassCastException; every BillingViewModel therefore shares that one data source.
        billingDataSource = ((MyApplication) getApplication()).billingDataSource;
    }

    public LiveData<Boolean> isPurchased(@NonNull String sku) {
        return billingDataSource.isPurchased(sku);
    }

    public MutableLiveData<Integer> getBillingResponseCode() {
        return billingDataSource.getBillingResponseCode();
    }

    /**
     * Returns the data source itself, so registering it on a lifecycle ties its callbacks to that
     * owner.
     */
    public LifecycleObserver getBillingLifecycleObserver() {
        return billingDataSource;
    }
}
