/*
 * Holds the rate dialog's settings: which options to show, whether prompting is on, the target
 * store, a weakly held listener, an optional view and the dialog texts. Each text getter returns
 * its override string when one is set. Otherwise it loads the matching string resource through the
 * given context.
 */
package app.rate;

import android.content.Context;
import android.view.View;

import com.weathernowapp.premium.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class RateConfig {

    private boolean promptEnabled = true;
    private boolean showLater = true;
    private boolean showRateOption = true;
    private boolean neverAskAgain = false;
    private RateStore store = RateStore.GOOGLEPLAY;
    /**
     * The reference is weak so the config doesn't keep the listener alive. getListener returns
     * null if no listener was set or it has been collected.
     */
    private Reference<RateListener> listenerRef;
    private View view;
    private int titleRes = R.string.rate_dialog_title;
    private int messageRes = R.string.rate_dialog_message;
    private int okRes = R.string.rate_dialog_ok;
    private int cancelRes = R.string.rate_dialog_cancel;
    private int noRes = R.string.rate_dialog_no;

    /**
     * A non-null override replaces the matching string resource.
     */
    private String titleOverride = null;
    private String messageOverride = null;
    private String okOverride = null;
    private String cancelOverride = null;
    private String noOverride = null;


    public boolean getPromptEnabled() {
        return promptEnabled;
    }

    public void setPromptEnabled(boolean enabled) {
        promptEnabled = enabled;
    }

    public boolean getShowLater() {
        return showLater;
    }

    public boolean getShowRateOption() {
        return showRateOption;
    }

    public boolean getNeverAskAgain() {
        return neverAskAgain;
    }

    public void setNeverAskAgain(boolean neverAskAgain) {
        this.neverAskAgain = neverAskAgain;
    }

    public RateStore getStore() {
        return store;
    }

    public void setStore(RateStore selectedStore) {
        store = selectedStore;
    }

    public View getView() {
        return view;
    }

    public RateListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public void setListener(RateListener listener) {
        listenerRef = new WeakReference<>(listener);
    }


    /**
     * The context is needed only to resolve the resource when no override is set.
     */
    public String getTitle(Context context) {
        if (titleOverride == null)
            return context.getString(titleRes);
        return titleOverride;
    }

    public String getMessage(Context context) {
        if (messageOverride == null)
            return context.getString(messageRes);
        return messageOverride;
    }

    public String getOkText(Context context) {
        if (okOverride == null)
            return context.getString(okRes);
        return okOverride;
    }

    public String getCancelText(Context context) {
        if (cancelOverride == null)
            return context.getString(cancelRes);
        return cancelOverride;
    }

    public String getNoText(Context context) {
        if (noOverride == null)
            return context.getString(noRes);
        return noOverride;
    }
}
