// Stand-in for Google Mobile Ads' AdRequest: carries nothing, no ads are served.
package com.google.android.gms.ads;

public class AdRequest {
}
