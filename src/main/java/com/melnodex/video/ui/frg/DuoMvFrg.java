/*
 * Plays PlayerManager's current entry in a VideoView built in code and reports back to the host
 * activity. onAttach registers the fragment through createPlayer and keeps the returned controls;
 * onCreateView wires prepare and completion to them and to the listener, so refreshPlayer and the
 * playback calls need the view to exist first.
 */
package com.melnodex.video.ui.frg;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.melnodex.video.player.PlaybackListener;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.VideoPlayer;
import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.mgr.PlayerManager;

import model.CacheEntry;
import model.VideoSource;

/**
 * The Melnodex player: plays PlayerManager's current entry in a VideoView. Its activity must be
 * a PlaybackListener, which registers it and gives it the controls.
 */
public class DuoMvFrg extends Fragment implements VideoPlayer {

    private PlaybackListener listener;
    private PlayerController controller;
    private VideoView videoView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the activity is not a PlaybackListener.
        listener = (PlaybackListener) context;
        // Runs before onCreateView, so controller is set before any prepare callback uses it.
        controller = listener.createPlayer(this, VideoSource.Melnodex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new VideoView(getContext());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the controls' loading mark.
                controller.setPlayState(PlayState.PLAYING);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The host decides what plays when a video ends.
                listener.next();
            }
        });
        return videoView;
    }

    /** Plays the current entry. */
    public void refreshPlayer() {
        CacheEntry entry = PlayerManager.getInstance().getCurrentEntry();
        // Nothing plays when no list is set or the index lies outside it.
        if (entry != null) {
            videoView.setVideoURI(Uri.parse(entry.url));
            videoView.start();
        }
    }

    public void pausePlayback() {
        videoView.pause();
    }

    public void resumePlayback() {
        videoView.start();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public int getDuration() {
        // -1 until the video is prepared, which the controls' progress tick skips.
        return videoView.getDuration();
    }

    @Override
    public int getPlayProgress() {
        return videoView.getCurrentPosition();
    }
}
