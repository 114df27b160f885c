/*
 * Plays short bundled sound effects through one MediaPlayer shared by the whole app. Each
 * playSound call stops and resets that player, points it at an asset file, prepares it
 * synchronously and starts it. CompletionListener then stops the player when the sound ends, and a
 * new sound cuts off one still playing.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.priretor.taqki.MyApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SoundPlayer {

    private static final MediaPlayer player;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public static final MediaPlayer getPlayer() {
        return player;
    }

    public final void playSound(Sound sound) {
        try {
            Context context = MyApplication.getAppContext();
            // Assets open as a descriptor into the packaged app, so the offset and length below
            // select just this file.
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(sound.getValue());
            // Calling stop and then reset returns the player to its idle state, which
            // setDataSource requires.
            player.stop();
            player.reset();
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // The player keeps its own reference to the data, so the asset's descriptor is closed.
            assetFileDescriptor.close();
            // prepare blocks until the file is ready.
            player.prepare();
            player.start();
            player.setOnCompletionListener(CompletionListener.instance);
        } catch (Throwable thrown) {
            // Any failure, such as a missing asset, reaches the caller unchanged as an undeclared
            // throw.
            throw rethrow(thrown);
        }

    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    static {
        player = new MediaPlayer();
    }


    public static final class Companion {

        public final MediaPlayer getPlayer() {
            return SoundPlayer.getPlayer();
        }


        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static enum Sound {
        CorrectAnswer("sound_effects/correctAnswer.mp3"),
        WrongAnswer("sound_effects/wrongAnswer.mp3"),
        RoundStarts("sound_effects/questionStart.mp3");

        private final String value;

        public final String getValue() {
            return this.value;
        }


        Sound(String value) {
            this.value = value;
        }
    }
}
