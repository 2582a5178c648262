/*
 * Plays short raw-resource sound effects through one static MediaPlayer, honouring the sound
 * setting and skipping playback while the screen is off. Each play first releases the previous
 * player, so at most one effect plays and a new click cuts off an unfinished one.
 */
package ada.Addons;

import android.content.Context;
import android.media.MediaPlayer;

import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.city.SettingsStore;
import app.util.WeatherUtils;

public class SoundPlayer {

    /**
     * The one live player, or null; volatile makes a write from one thread visible to the next
     * read on another.
     */
    private static volatile MediaPlayer player;

    public static void playClickSound() {
        playSound(ResourceIds.getRawResId(WeatherApp.activity(), "sound_click5"));
    }

    public static void playDeleteSound() {
        // The delete sound plays at 0.2 of full volume on both channels; other sounds use 1.0,
        // which skips setVolume.
        playSoundAtVolume(ResourceIds.getRawResId(WeatherApp.activity(), "sound_delete3"), 0.2f);
    }

    public static void playSound(int resid) {
        playSoundAtVolume(resid, 1.0f);
    }

    public static void playSoundAtVolume(int resid, float volume) {

        try {

            RootActivity activity = WeatherApp.activity();

            if (activity == null) {
                return;
            }

            if (!SettingsStore.isSound(activity)) {
                return;
            }

            startPlayback(activity, resid, volume);

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

    }

    public static void stopSound() {
        try {
            if (player != null) {
                // Clears the completion listener before releasing, then drops the reference so the
                // next sound starts from a new player.
                player.setOnCompletionListener(null);
                player.release();
                player = null;
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    public static void startPlayback(Context context, int resid, float volume) {

        stopSound();

        RootActivity activity = WeatherApp.activity();

        try {

            if (!WeatherUtils.isScreenOff(activity)) {

                // MediaPlayer.create returns a prepared player, or null on failure; the result is
                // stored in both the field and a local of the same name.
                MediaPlayer player = SoundPlayer.player = MediaPlayer.create(activity, resid);

                if (player != null) {

                    if (volume != 1.0f) {
                        player.setVolume(volume, volume);
                    }

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp)
                        {
                            mp.start();
                        }
                    });

                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            stopSound();
                        }
                    });

                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false tells MediaPlayer the error was not handled, so it
                            // goes on to call the completion listener, which runs stopSound.
                            mp.release();
                            return false;
                        }
                    });

                    player.start();

                }
            }

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

}
