/*
 * Builds the control panel from a layout, forwards its buttons, play-list rows and category tabs
 * to the PlaybackListener, and shows what the play screen and PlayerManager report. The play list
 * is an adapter over playList with the currentIndex row highlighted; drawing the last row asks the
 * listener for the next page once, and setPlayList or appendPage clears that guard. A main-thread
 * handler runs a one-second progress tick that reads the attached VideoPlayer; attachPlayer and
 * resumePlayback start it, stopPlayback and onDestroy cancel it.
 */
package com.melnodex.video.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.mgr.PlayerManager;
import com.melnodex.video.utils.DensityUtils;

import model.CacheEntry;
import model.VideoList;

import shoujiduoduo.duovideolib.R;

/**
 * The controls laid over the player (layout player_controls).
 */
public class PlayerImpl implements PlayerController {

    private static final int PROGRESS_INTERVAL_MS = 1000;

    private final Context context;
    private final PlaybackListener listener;
    private final View plugin;
    private final TextView titleView;
    private final ProgressBar loadingView;
    private final ProgressBar progressView;
    private final LinearLayout navTabs;
    private final ListView playListView;
    /**
     * Shared by the progress tick and the deferred next-page request, so both run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private VideoList playList = new VideoList();
    /**
     * -1 highlights no row; set by setPlayList, or from PlayerManager's index when a video starts
     * preparing.
     */
    private int currentIndex = -1;
    private boolean hasMore;
    /**
     * Guard so the last row, redrawn on every scroll or refresh, asks for only one page at a time;
     * cleared when a page or a new list arrives.
     */
    private boolean loadingMore;
    private VideoPlayer player;

    // 播放进度: 每秒刷新一次
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Posted only by resumePlayback with a player attached, and onDestroy cancels it
            // before clearing player, so player is set here.
            int duration = player.getDuration();
            // Duration is -1 until known, so the bar is left alone; max and progress share the ms
            // scale, e.g. 30000 and 15000 show half.
            if (duration > 0) {
                progressView.setMax(duration);
                progressView.setProgress(player.getPlayProgress());
            }
            // Reschedules itself, so only removeCallbacks ends the loop.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private final BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return playList.size();
        }

        @Override
        public Object getItem(int position) {
            return playList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are always plain TextViews from newLabel, so a recycled view can be cast
            // directly.
            TextView row = convertView != null ? (TextView) convertView : newLabel();
            row.setText(playList.get(position).name);
            row.setBackgroundColor(position == currentIndex ? context.getColor(R.color.current) : Color.TRANSPARENT);
            // 到达列表末尾时加载下一页
            if (position == playList.size() - 1 && hasMore && !loadingMore) {
                // Set before posting so later draws of the same last row skip it; with 20 rows and
                // hasMore, drawing row 19 asks once.
                loadingMore = true;
                // Posted rather than called, so the listener runs after the adapter has finished
                // drawing, not inside layout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.loadNextPage();
                    }
                });
            }
            return row;
        }
    };

    public PlayerImpl(Context context, PlaybackListener listener) {
        this.context = context;
        this.listener = listener;
        plugin = LayoutInflater.from(context).inflate(R.layout.player_controls, null);
        titleView = plugin.findViewById(R.id.title);
        loadingView = plugin.findViewById(R.id.loading);
        progressView = plugin.findViewById(R.id.progress);
        navTabs = plugin.findViewById(R.id.nav_tabs);
        playListView = plugin.findViewById(R.id.play_list);
        playListView.setAdapter(listAdapter);
        playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the list first, which brings the overlay back, then asks to play the
                // tapped position.
                showListPanel(false);
                PlayerImpl.this.listener.onPlayIndex(position);
            }
        });
        plugin.findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerImpl.this.listener.onPrevious();
            }
        });
        plugin.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerImpl.this.listener.onNextClick();
            }
        });
        plugin.findViewById(R.id.btn_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: tapping while the list shows hides it.
                showListPanel(playListView.getVisibility() != View.VISIBLE);
            }
        });
        plugin.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerImpl.this.listener.onExit();
            }
        });
    }

    private TextView newLabel() {
        TextView label = new TextView(context);
        int padding = DensityUtils.dpToPx(context, 10);
        label.setPadding(padding, padding, padding, padding);
        label.setTextColor(context.getColor(R.color.text));
        label.setTextSize(16);
        return label;
    }

    private void showListPanel(boolean show) {
        playListView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The overlay is hidden while the list shows and shown again when it closes.
        listener.setOverlayVisible(!show);
    }

    @Override
    public View getPlugin() {
        return plugin;
    }

    @Override
    public void setPlayState(PlayState state) {
        // The loading mark shows only while preparing; PLAYING hides it.
        loadingView.setVisibility(state == PlayState.PREPAREING ? View.VISIBLE : View.GONE);
        if (state == PlayState.PREPAREING) {
            // A new video is preparing, so title and highlight follow PlayerManager; a null entry
            // leaves the title empty.
            CacheEntry current = PlayerManager.getInstance().getCurrentEntry();
            titleView.setText(current != null ? current.name : "");
            currentIndex = PlayerManager.getInstance().getIndex();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        plugin.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setYoukuMode(boolean youku) {
        progressView.setVisibility(youku ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPlayList(VideoList list, int index, boolean hasMore) {
        playList = list;
        currentIndex = index;
        this.hasMore = hasMore;
        loadingMore = false;
        listAdapter.notifyDataSetChanged();
        // Scrolls to the current row; an index of -1 scrolls to row 0.
        playListView.setSelection(Math.max(index, 0));
    }

    @Override
    public void appendPage(VideoList page, boolean hasMore) {
        // Adds to the same object passed to setPlayList, so that list grows too.
        playList.addAll(page);
        this.hasMore = hasMore;
        loadingMore = false;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showList(VideoList list) {
        // Replaces the rows but keeps currentIndex, hasMore and loadingMore from the earlier list.
        playList = list;
        listAdapter.notifyDataSetChanged();
        showListPanel(true);
    }

    @Override
    public void setNavList(VideoList nav, int pid) {
        navTabs.removeAllViews();
        // Tabs are rebuilt from scratch on each call; the one whose rid equals pid starts
        // highlighted.
        for (final CacheEntry category : nav) {
            final TextView tab = newLabel();
            tab.setText(category.name);
            tab.setBackgroundColor(context.getColor(category.rid == pid ? R.color.current : R.color.tab));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every tab before marking the tapped one, so exactly one tab is
                    // highlighted.
                    for (int i = 0; i < navTabs.getChildCount(); i++) {
                        navTabs.getChildAt(i).setBackgroundColor(context.getColor(R.color.tab));
                    }
                    tab.setBackgroundColor(context.getColor(R.color.current));
                    listener.loadRid(category.rid, true);
                }
            });
            navTabs.addView(tab);
        }
    }

    @Override
    public void attachPlayer(VideoPlayer player) {
        this.player = player;
        resumePlayback();
    }

    @Override
    public void stopPlayback() {
        handler.removeCallbacks(progressTick);
    }

    @Override
    public void resumePlayback() {
        // Removes any pending tick first, so repeated calls never run two loops at once.
        handler.removeCallbacks(progressTick);
        if (player != null) {
            handler.post(progressTick);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back closes an open play list first; false leaves Back to the caller.
        if (playListView.getVisibility() == View.VISIBLE) {
            showListPanel(false);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressTick);
        // Cleared only after the tick is removed, so no tick reads a null player.
        player = null;
    }
}
