// Stand-in for Google Mobile Ads' RewardItem (the reward of a watched rewarded ad).
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount here, unlike the library's RewardItem.
 */
public interface RewardItem {
}
