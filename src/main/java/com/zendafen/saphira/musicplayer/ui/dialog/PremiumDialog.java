package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.MyApplication;
import com.zendafen.saphira.musicplayer.billing.BillingDataSource;

/**
 * Offers the ad-free in-app product. The buy button starts the Play purchase flow through the
 * application's BillingDataSource; MainActivity dismisses this dialog once the purchase lands.
 */
public class PremiumDialog extends DialogFragment {

    /** In-app product that removes the ads (MyApplication registers it with billing). */
    public static final String SKU_AD_FREE = "anime_adfree_1";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium, container, false);

        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(v -> dismiss());

        if (getActivity() == null) return view;
        BillingDataSource billingDataSource = ((MyApplication) getActivity().getApplication()).billingDataSource;

        // The price comes from the store's product details; until then the layout's text stays.
        TextView price = view.findViewById(R.id.price);
        billingDataSource.getSkuPrice(SKU_AD_FREE).observe(getViewLifecycleOwner(), skuPrice -> {
            if (skuPrice != null) price.setText(skuPrice);
        });

        Button buy = view.findViewById(R.id.buy);
        buy.setOnClickListener(v -> {
            if (getActivity() == null) return;
            billingDataSource.launchBillingFlow(getActivity(), SKU_AD_FREE);
        });
        return view;
    }
}
