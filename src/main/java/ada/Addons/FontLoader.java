/*
 * Turns bundled font files into Typeface objects and falls back to system font families when a
 * file cannot be loaded. loadFont reads one asset and logs failures, while the five weight getters
 * each pass a fixed code to createTypeface, which chooses the asset and its fallback family by
 * code. The methods share no state, so they can be called in any order. flagToString is unrelated
 * to fonts and only maps a boolean to a short string.
 */
package ada.Addons;

import android.content.Context;
import android.graphics.Typeface;

import ada.log.Logger;

public class FontLoader
{

    /**
     * When the asset cannot be loaded, the error, including out-of-memory, is logged and the thin
     * system family is returned instead.
     */
    public static Typeface loadFont(Context context){

        try{

            // The path is relative to the app's assets folder. A missing or unreadable file throws
            // and ends in one of the catches below, not in a null return.
            Typeface tface = Typeface.createFromAsset(context.getAssets(), "fonts/mf.ttf");
            return tface;

        }catch (Exception e){

            ada.log.Logger.logError("e:"+e.getMessage());

        }catch (OutOfMemoryError ofe){

            Logger.logError("e:"+ofe.getMessage());
        }


        // Reached only after a catch has logged the failure, because a successful load returns
        // above. The thin family here differs from the sans-serif default of createTypeface.
        return Typeface.create("sans-serif-thin",Typeface.NORMAL);
    }

    public static Typeface getBoldFont(Context mContext){

        // No getter passes code 2 or 5. Like any unlisted code, these reach the default branch and
        // load the regular font.
        return createTypeface(6, mContext);
    }

    public static Typeface getRegularFont(Context mContext){

        return createTypeface(0, mContext);
    }

    public static Typeface getLightFont(Context mContext){

        return createTypeface(1, mContext);

    }

    public static Typeface getThinFont(Context mContext){

        return createTypeface(3, mContext);

    }

    public static Typeface getMediumFont(Context mContext){

        return createTypeface(4, mContext);

    }

    /**
     * Type codes: 0 regular, 1 light, 3 thin, 4 medium, 6 bold. Any other value falls to the
     * regular default.
     */
    private static Typeface createTypeface(int type, Context mContext){

        // returned when both the asset and the system font fail
        Typeface customfont = Typeface.create("sans-serif",Typeface.NORMAL);

        // Every case repeats the two-step fallback of case 1, and only the asset file and system
        // family differ. For example, code 4 first tries fonts/medium.ttf, then sans-serif-medium,
        // and otherwise keeps the plain sans-serif created above.
        switch(type)
        {
            case 1:

                //light
                try{

                    customfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/light.ttf");

                }catch (Exception | OutOfMemoryError oex){

                    // If the asset fails, the matching system family is tried. If that also fails,
                    // the plain sans-serif created above is kept.
                    try{

                        customfont = Typeface.create("sans-serif-light",Typeface.NORMAL);

                    }catch(Exception | OutOfMemoryError oex2){


                    }

                }


                break;

            case 4:

                //medium

                try{

                    customfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/medium.ttf");

                }catch (Exception | OutOfMemoryError oex){

                    try{

                        customfont = Typeface.create("sans-serif-medium",Typeface.NORMAL);

                    }catch(Exception | OutOfMemoryError oex2){


                    }

                }

                break;

            // Case 0 falls back to the same sans-serif family as the initial value, so its inner
            // fallback only creates an equal typeface again.
            case 0:

                //normal

                try{

                    customfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/regular.ttf");

                }catch (Exception | OutOfMemoryError oex){

                    try{

                        customfont = Typeface.create("sans-serif",Typeface.NORMAL);

                    }catch(Exception | OutOfMemoryError oex2){


                    }

                }

                break;

            case 3:

                //thin

                try{

                    customfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");

                }catch (Exception | OutOfMemoryError oex){

                    try{

                        customfont = Typeface.create("sans-serif-thin",Typeface.NORMAL);

                    }catch(Exception | OutOfMemoryError oex2){


                    }

                }

                break;

            case 6:

                //bold

                try{

                    customfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/bold.ttf");

                }catch (Exception | OutOfMemoryError oex){

                    try{

                        customfont = Typeface.create("sans-serif-bold",Typeface.NORMAL);

                    }catch(Exception | OutOfMemoryError oex2){


                    }

                }

                break;

            // This branch repeats case 0 exactly. An unknown code such as 7 therefore gives the
            // same result as getRegularFont.
            default:

                //normal

                try{

                    customfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/regular.ttf");

                }catch (Exception | OutOfMemoryError oex){

                    try{

                        customfont = Typeface.create("sans-serif",Typeface.NORMAL);

                    }catch(Exception | OutOfMemoryError oex2){


                    }

                }

                break;
        }

        // The result is one of at most three values: the asset font, the matching system family,
        // or the initial sans-serif.
        return customfont;
    }

    /**
     * true yields "A"; false yields an empty string.
     */
    public static String flagToString(boolean b){

        String rs="";

        // The result is built by appending to an empty string, so it is at most one character
        // long.
        if(b==true){
            rs+="A";
        }

        return rs;
    }
}
