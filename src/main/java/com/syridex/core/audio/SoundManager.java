/*
 * Plays audio through one shared MediaPlayer per path, kept in a map. preload creates and prepares
 * the player. playFrom and the play overloads start it. pause, resume and stopAll act on players
 * already in the map. release frees the players and removes them, so the next play loads them
 * again. The map is the only state, and every method goes through it by the path string.
 */
package com.syridex.core.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.syridex.core.AppHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays sounds by path: an asset ("sound/…"), a file or a URL. Each path keeps its MediaPlayer
 * until it is released, so it can be paused, resumed and played again.
 */
public class SoundManager {
    private static final String TAG = "SoundManager";
    private static SoundManager instance;
    /**
     * Maps each exact path string to its prepared player. Two spellings of one file get two
     * players.
     */
    private final Map<String, MediaPlayer> players = new HashMap<>();

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Loads the path's player, or returns the loaded one; null when the path can't be played.
     */
    public MediaPlayer preload(String path) {
        MediaPlayer player = players.get(path);
        if (player == null) {
            player = new MediaPlayer();
            try {
                // An absolute file path or any URL with "://" goes straight to MediaPlayer.
                // Anything else is opened as an asset, such as "sound/x.mp3".
                if (path.startsWith("/") || path.contains("://")) {
                    player.setDataSource(path);
                } else {
                    AssetFileDescriptor fd = AppHolder.context.getAssets().openFd(path);
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    // The descriptor can be closed here because setDataSource has already taken
                    // what it needs.
                    fd.close();
                }
                // prepare() is synchronous, so it returns only once the player is ready.
                player.prepare();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot play " + path, e);
                // A failed player is released and not stored, so the next call for the path tries
                // again.
                player.release();
                return null;
            }
            players.put(path, player);
        }
        return player;
    }

    /**
     * Plays from beginMs; the same player is used again for the path.
     */
    public MediaPlayer playFrom(String path, boolean loop, int beginMs) {
        MediaPlayer player = preload(path);
        if (player != null) {
            player.setLooping(loop);
            // beginMs is in milliseconds. A player that is playing jumps to that point and goes on
            // from there.
            player.seekTo(beginMs);
            player.start();
        }
        return player;
    }

    /**
     * Plays from the start. Without cache the path is loaded anew, for a file that has changed.
     */
    public MediaPlayer play(String path, boolean loop, boolean cache) {
        if (!cache) {
            // Releasing first makes preload build a new player, which reads the current contents
            // of the file.
            release(path);
        }
        return playFrom(path, loop, 0);
    }

    public MediaPlayer play(String path, boolean loop) {
        return play(path, loop, true);
    }

    public MediaPlayer play(String path, int beginMs) {
        return playFrom(path, false, beginMs);
    }

    public void playEffect(String path) {
        play(path, false);
    }

    public void pause(String path) {
        MediaPlayer player = players.get(path);
        // Only a playing player is paused. For an unknown path this does nothing.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume(String path) {
        MediaPlayer player = players.get(path);
        if (player != null) {
            // This also restarts a player that finished, from its end position.
            player.start();
        }
    }

    /**
     * Pauses every player; each can be played again.
     */
    public void stopAll() {
        // Players are paused and kept, so resume or play can use them again.
        for (MediaPlayer player : players.values()) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    public void stop() {
        stopAll();
    }

    public void unload(String path) {
        release(path);
    }

    public void release(String path) {
        MediaPlayer player = players.remove(path);
        if (player != null) {
            player.release();
        }
    }

    public void release() {
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        // The map is cleared after releasing, so no released player can be reused.
        players.clear();
    }
}
