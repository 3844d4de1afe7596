// Stand-in for ConsentSDK (ayoubfletcher): hands out a plain AdRequest, no consent handling.
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    private ConsentSDK() {
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
