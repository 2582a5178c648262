/*
 * Callback that receives the button code after the dialog has already updated its stored state.
 */
package app.rate;

/**
 * Told which button of the rating dialog was pressed (a DialogInterface.BUTTON_* value).
 */
public interface RateListener {
    void onClickButton(int which);
}
