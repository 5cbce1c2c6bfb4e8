/*
 * Plays one raw media resource through MediaPlayer, either once or as a loop, at a fixed volume.
 * For looping it keeps a second player chained with setNextMediaPlayer so playback moves on
 * without a gap. onCompletion then stops and frees the finished player, promotes the chained one
 * to current and chains a fresh one behind it. play() and stop() rebuild players from context and
 * resid when a player throws IllegalStateException, and release() frees the pair.
 */
package com.qualedex.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.qualedex.dots.GameConstants;

public class Sound implements MediaPlayer.OnCompletionListener{

    private MediaPlayer currentPlayer;
    /**
     * Null unless loops is set; holds the player that takes over when currentPlayer finishes.
     */
    private MediaPlayer nextPlayer;
    private Context context;
    private int resid;
    private boolean loops;
    /**
     * Volumes of 1f or more leave each player at its default level; only lower values are applied.
     */
    private float volume;

    @Override
    public void onCompletion(MediaPlayer mp) {
        //Stop this MediaPlayer
        mp.stop();

        //If loops, start the nextPlayer and prepare a new nextPlayer
        if(loops){
            // Each completion promotes the chained player and builds a new one behind it, so the
            // loop continues pass after pass while mp is freed below.
            nextPlayer.start();
            currentPlayer = nextPlayer;
            nextPlayer = initializeMediaPlayer();
            currentPlayer.setNextMediaPlayer(nextPlayer);
        }

        //Release this MediaPlayer: mp
        mp.release();
    }

    public void play(){
        // Does nothing while music is switched off in GameConstants; calling play() while already
        // playing rewinds and restarts from the beginning.
        if(GameConstants.playMusic){
            //Play sound
            if(currentPlayer == null){
                // currentPlayer is null after release() or when MediaPlayer.create failed, so a
                // new pair is built here.
                Log.i("QUALEDEX GAME - SOUND", "Play: Initializing");
                currentPlayer = initializeMediaPlayer();
                if(currentPlayer != null){
                    chainNextPlayer();
                    currentPlayer.start();
                }
            }
            else if(currentPlayer != null){
                try{
                    if(!currentPlayer.isPlaying()){
                        Log.i("QUALEDEX GAME - SOUND", "Play: Starting");
                        currentPlayer.start();
                    }
                    else{
                        Log.i("QUALEDEX GAME - SOUND", "Play: Restarting");
                        currentPlayer.pause();
                        currentPlayer.seekTo(0);
                        currentPlayer.start();
                    }
                }
                catch (IllegalStateException e)
                {
                    Log.i("QUALEDEX GAME - SOUND", "Play: IllegalState");
                    e.printStackTrace();
                    currentPlayer.release();
                    currentPlayer =  initializeMediaPlayer();
                    currentPlayer.start();
                }
            }
        }
    }

    public void release() {
        if(currentPlayer != null){
            try {
                currentPlayer.stop();
                currentPlayer.release();
                currentPlayer = null;
                // The chained player goes too; play() chains a new one.
                if(nextPlayer != null) nextPlayer.release();
                nextPlayer = null;
            }
            catch (IllegalStateException e) {

            }
        }
    }

    public void stop(){
        if(currentPlayer != null){
            try {
                if(currentPlayer.isPlaying()){
                    // Rewinding before pausing makes the next play() resume from the start.
                    currentPlayer.seekTo(0);
                    currentPlayer.pause();
                }
            }
            catch (IllegalStateException e) {
                // A player in an invalid state is discarded, and both players are rebuilt so later
                // calls have a usable pair.
                if(currentPlayer != null) currentPlayer.release();
                if(nextPlayer != null) nextPlayer.release();
                currentPlayer = initializeMediaPlayer();
                chainNextPlayer();
            }
            try {
                if(nextPlayer != null){
                    if(nextPlayer.isPlaying()){
                        nextPlayer.seekTo(0);
                        nextPlayer.pause();
                    }
                }
            }
            catch (IllegalStateException e) {
                if(currentPlayer != null) currentPlayer.release();
                if(nextPlayer != null) nextPlayer.release();
                currentPlayer = initializeMediaPlayer();
                chainNextPlayer();
            }
        }
    }

    private MediaPlayer initializeMediaPlayer() {
        // MediaPlayer.create returns null when the resource cannot be prepared, so callers must
        // allow a null result.
        MediaPlayer mp = MediaPlayer.create(context, resid);
        if(mp != null) {
            mp.setOnCompletionListener(this);
            if(volume < 1f) mp.setVolume(volume, volume);
        }
        return mp;
    }

    public Sound(Context context, int resid, boolean loops, float volume) {
        this.context = context;
        this.resid = resid;
        this.loops = loops;
        this.volume = volume;
        currentPlayer = initializeMediaPlayer();
        chainNextPlayer();
    }

    /** The second player is only needed for looping: it is chained behind the current one. */
    private void chainNextPlayer() {
        // Non-looping sounds never build the second player, leaving nextPlayer null.
        if(loops){
            nextPlayer = initializeMediaPlayer();
            currentPlayer.setNextMediaPlayer(nextPlayer);
        }
    }
}
