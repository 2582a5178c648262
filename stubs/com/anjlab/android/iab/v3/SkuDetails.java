// Stand-in for the anjlab billing library's SkuDetails, with the obfuscated field names the code
// reads: a productId, b title, o priceText.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public String a;
    public String b;
    public String o;
}
