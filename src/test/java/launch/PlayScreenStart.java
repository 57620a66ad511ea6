/*
 * Runs the whole start by hand and reports what the play screen shows, rather than asserting. It
 * starts an ApiServer and points HOST and all three fallback addresses at it. It fetches the
 * config and waits for it to be saved, then starts the ad SDK. It opens VideoPlayActivity with the
 * cid system property and waits for the list and a first log request. It prints the config, tabs,
 * list, title, player URL and loading state, then draws the window into a PNG. The results of
 * Waits.until are not checked, so after a timeout it prints whatever state exists at that point.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import apiserver.ApiServer;

import com.melnodex.video.Waits;
import com.melnodex.video.base.network.UrlBuilder;
import com.melnodex.video.base.utils.AdSdkInitializer;
import com.melnodex.video.base.utils.PrefsHelper;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.player.mgr.PlayerManager;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import model.CacheEntry;

import org.cocos2dx.javascript.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shoujiduoduo.duovideolib.R;

/**
 * The start: does the game's part (API server replacement on loopback, config, ad SDK, the
 * Intent with -Dcid) and prints what the play screen shows; the screen goes to target/screen.png.
 * Run: mvn -q test -Dtest=PlayScreenStart [-Dcid=12]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayScreenStart {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(0);
        UrlBuilder.HOST = "http://" + server.address();
        // Every fallback is the same server, so the config comes from it whichever address is
        // tried.
        AppConfig.DEF_IP_1 = AppConfig.DEF_IP_2 = AppConfig.DEF_IP_3 = server.address();
        AppConfig.fetchConfig();
        // The config counts as fetched once its JSON is saved under this prefs key.
        Waits.until(() -> PrefsHelper.getString2("DUO_CONFIG_JSON") != null);
        AdSdkInitializer.init(App.getInstance());

        // Integer.getInteger returns 0 when the cid property is missing or is not a number.
        int cid = Integer.getInteger("cid", 0);
        Intent intent = new Intent(App.getInstance(), VideoPlayActivity.class).putExtra("cid", cid);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // Waits for both the play list and at least one log request, so the printed log is not
        // empty when everything works.
        Waits.until(() -> PlayerManager.getInstance().getPlayList() != null && !server.logged.isEmpty());

        System.out.println("config: adEnable=" + AppConfig.AD_ENABLE + " installtype=" + AppConfig.INSTALL_TYPE
                + " ad SDK started=" + AdSdkInitializer.isInitADSdk);
        System.out.println("cid: " + cid);
        ViewGroup tabs = activity.findViewById(R.id.nav_tabs);
        StringBuilder line = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            line.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append("]");
        }
        System.out.println(line);
        ListView list = activity.findViewById(R.id.play_list);
        line = new StringBuilder("list (" + list.getCount() + "):");
        // Prints at most five names and adds " ..." when the list holds more.
        for (int i = 0; i < Math.min(5, list.getCount()); i++) {
            line.append(" ").append(((CacheEntry) list.getItemAtPosition(i)).name).append(";");
        }
        System.out.println(line + (list.getCount() > 5 ? " ..." : ""));
        System.out.println("current title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        VideoView video = (VideoView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.melnodex_player_holder).getView();
        System.out.println("player url: " + shadowOf(video).getVideoURIString());
        // The loading view is visible until the player reports prepared, which nothing does in
        // this run.
        System.out.println("player state: " + (activity.findViewById(R.id.loading).getVisibility() == View.VISIBLE
                ? "loading (PREPAREING)" : "PLAYING"));
        System.out.println("logged: " + server.logged);

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
        server.stop();
    }
}
