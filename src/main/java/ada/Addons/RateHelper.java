package ada.Addons;

import android.app.Activity;
import android.content.Context;

import ada.log.Logger;
import app.RootActivity;
import app.WeatherApp;

public class RateHelper {

    static int showCount;

    public static void showRateDialog(Activity activity) {

        try {

            showCount = 0;

            int type = InstallerDetector.getInstallerType(activity);

            if (type == InstallerDetector.AMAZONAPPSTORE) {

                a.a.a.a_2.a((Context) activity)
                        .a(a.a.a.h.AMAZON)
                        .b(7)
                        .a(5)
                        .c(7)
                        .a(true)
                        .c(false)
                        .b(false)
                        .a(new a.a.a.e() {
                            @Override
                            public void a(int result) {
                            }
                        })
                        .a();

                return;

            }

            if (type == InstallerDetector.GOOGLEPLAY) {

                a.a.a.a_2.a((Context) activity)
                        .a(a.a.a.h.GOOGLEPLAY)
                        .b(7)
                        .a(5)
                        .c(7)
                        .a(true)
                        .c(false)
                        .b(false)
                        .a(new a.a.a.e() {
                            @Override
                            public void a(int result) {
                            }
                        })
                        .a();

                return;

            }

            // unknown or other installers

            a.a.a.a_2.a((Context) activity)
                    .a(a.a.a.h.GOOGLEPLAY)
                    .b(7)
                    .a(5)
                    .c(7)
                    .a(true)
                    .c(false)
                    .b(false)
                    .a(new a.a.a.e() {
                        @Override
                        public void a(int result) {
                        }
                    })
                    .a();

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

    }

    public static void promptRate(){
        Logger.logError("myrate show");
        showCount++;

        try {
            RootActivity parent = WeatherApp.activity();
            if (parent != null) {
                a.a.a.a_2.a(parent);

            }
        } catch (Exception e) {
        }
    }


}
