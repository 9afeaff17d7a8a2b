// Stand-in for the Google Mobile Ads SDK's MobileAds: hands out the rewarded video ad, whose loadAd completes
// with a blank ad on the main looper, or fails with the SDK's network error (2) while the device is offline.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                boolean online = network != null && network.isConnected();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null && online) {
                        listener.onRewardedVideoAdLoaded();
                    } else if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(2);
                    }
                });
            }
        };
    }
}
