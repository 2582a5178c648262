// Stand-in for the anjlab billing library's TransactionDetails (the code only passes it on).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
