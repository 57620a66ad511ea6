/*
 * Shows web content in a WebView and exposes it to the app through the VideoPlayer interface.
 * attach must run before any page is loaded: it casts the activity to PlayerHost, registers this
 * view as PlayerType.Iqiyi to obtain a PlayerController, and sets up JavaScript, zoom and focus.
 * The WebViewClient then reports loading and play state to that controller as navigation happens.
 * Queries return fixed values (no full screen, not live, zero margins, duration and progress), and
 * togglePlay, pause, replay and restart have empty bodies.
 */
package com.melnodex.video.player.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.video.data.PlayerType;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerHost;
import com.melnodex.video.player.VideoPlayer;
import com.melnodex.video.player.state.PlayState;

public class DuoIqiyiPlayer extends WebView implements VideoPlayer {

    private static final String TAG = "DuoIqiyiPlayer";
    private boolean playing = false;
    private Activity activity;
    private PlayerHost host;
    /**
     * Null until attach; the client callbacks dereference it, so a page loaded before attach would
     * fail there.
     */
    PlayerController playerController;

    public DuoIqiyiPlayer(Context context) {
        super(context);
    }

    public DuoIqiyiPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoIqiyiPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The activity must implement PlayerHost, or the cast below throws ClassCastException.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        this.host = (PlayerHost) activity;
        playerController = this.host.bindPlayer(this, PlayerType.Iqiyi);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Zoom is off both ways, with no built-in controls and no zoom support, so gestures don't
        // rescale the page.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        // Takes focus so key events go to this view.
        requestFocus(View.FOCUS_DOWN);

        // Installing a WebChromeClient, even with no overrides, lets the WebView pass browser
        // events such as JavaScript dialogs to it instead of dropping them.
        setWebChromeClient(new WebChromeClient() {

        });

        setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            // Runs for every finished page, including pages reached through
            // shouldOverrideUrlLoading, so each navigation reports PLAYING again.
            public void onPageFinished(WebView view, String url) {
                playerController.setPlayState(PlayState.PLAYING);
            }

            public void onLoadResource(WebView view, String url) {
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); //在当前的webview中跳转到新的url
                // Clears the loading flag as soon as a navigation starts, before the new page has
                // finished.
                playerController.setLoading(false);
                // Returning true tells the WebView the navigation was handled here.
                return true;

            }
        });


    }


    @Override
    public boolean supportsFullScreen() {
        return false;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public View getVideoView() {
        // The WebView itself is the view the host places on screen.
        return this;
    }

    public void adaptVideoSize() {

    }

    @Override
    public void togglePlay() {

    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void pause() {

    }

    @Override
    public void replay() {

    }

    @Override
    public void restart() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean seekTo(int seekTime) {
        return false;
    }

    @Override
    public int getPlayProgress() {
        return 0;
    }

}
