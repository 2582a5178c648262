/*
 * Holds one-shot navigation values taken from launch intent extras in three static slots: edit,
 * home and forecast. readExtras fills the slots and removes the extras it read. hasValue and
 * getSavedValue query a slot, and clearValue resets it to NONE. The state is static, so it is
 * shared process-wide until cleared.
 */
package ada.Addons;

import android.content.Intent;

public class NavigationState
{

    public static int TYPE_EDIT = 1;
    public static int TYPE_HOME = 0;
    public static int TYPE_FORECAST = 2;
    /**
     * -1 marks an empty slot, so an extra whose value is -1 cannot be told apart from a missing
     * one.
     */
    static int NONE = -1;

    static int editValue = NONE;
    static int homeValue = NONE;
    static int forecastValue = NONE;


    /**
     * Only the home and forecast slots are returned. The edit slot and empty slots give 0, so
     * callers need hasValue to tell a stored 0 from "unset".
     */
    public static int getSavedValue(int type){

        if(type==TYPE_HOME && homeValue!=NONE){

            return NavigationState.homeValue;
        }

        else if(type==TYPE_FORECAST && forecastValue!=NONE){

            return NavigationState.forecastValue;

        }

        return 0;
    }

    public static boolean hasValue(int type){


        if(type==TYPE_EDIT){

            return (editValue!=NONE);

        }else if(type==TYPE_HOME){

            return (homeValue!=NONE);

        }else if(type==TYPE_FORECAST){

            return (forecastValue!=NONE);

        }

        return false;
    }

    public static void clearValue(int type){

        if(type==TYPE_EDIT){

            editValue = NONE;

        }else if(type==TYPE_HOME){

            homeValue = NONE;

        }else if(type==TYPE_FORECAST){

            forecastValue = NONE;

        }
    }

    public static void readExtras(Intent mIntent){

        if(mIntent!=null) {

            if (mIntent.getIntExtra("key_IntentEdit", NONE) != NONE) {

                // Each extra is removed once read, so processing the same intent again does not
                // reapply it.
                mIntent.removeExtra("key_IntentEdit");

                // The edit slot records only that the extra was present, always storing 1. For
                // example, key_IntentEdit=7 still stores 1.
                NavigationState.editValue = 1;
            }

            int ih = mIntent.getIntExtra("key_IntentHome", NONE);

            if (ih != NONE) {

                mIntent.removeExtra("key_IntentHome");

                NavigationState.homeValue = ih;

            }

            ih = mIntent.getIntExtra("key_IntentForecast", NONE);

            if (ih != NONE) {

                mIntent.removeExtra("key_IntentForecast");

                NavigationState.forecastValue = ih;

            }

        }

    }

}
