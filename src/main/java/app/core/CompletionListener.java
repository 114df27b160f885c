/*
 * Stops the shared SoundPlayer media player when a sound finishes; one shared instance is
 * registered on every playback.
 */
package app.core;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    public static final CompletionListener instance;

    @Override
    public final void onCompletion(MediaPlayer it) {
        SoundPlayer.companion.getPlayer().stop();
    }


    static {
        instance = new CompletionListener();
    }
}
