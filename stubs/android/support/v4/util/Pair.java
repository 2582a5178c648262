// Stand-in for the support library's android.support.v4.util.Pair: the framework's android.util.Pair.
package android.support.v4.util;

/**
 * Unlike the support library's Pair, this stub extends android.util.Pair and has no create
 * factory.
 */
public class Pair<F, S> extends android.util.Pair<F, S> {

    public Pair(F first, S second) {
        super(first, second);
    }
}
