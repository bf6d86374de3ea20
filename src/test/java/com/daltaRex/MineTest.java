/*
 * Drives the screen opened from the home top bar's left image under Robolectric, with the storage
 * permission granted or not. It covers the order of the works list, its empty and denied states,
 * the audio and picture previews, and the settings entries. Every test enters through mine(),
 * which grants the permission, when asked to, before any screen is built. Works are placed in the
 * app's image, audio and video directories before mine() runs, so the list is built from them.
 * Picture works are real files made by the ffmpeg program; audio and video works are empty files.
 */
package com.daltaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.daltaRex.activity.AboutUsActivity;
import com.daltaRex.activity.FeedbackActivity;
import com.daltaRex.activity.MainActivity;
import com.daltaRex.activity.MineActivity;
import com.daltaRex.activity.PrivacyActivity;
import com.daltaRex.activity.function.PreviewAudioActivity;
import com.daltaRex.activity.function.PreviewPicActivity;
import com.daltaRex.adapter.WorkAdapter;
import com.luck.picture.lib.PictureVideoPlayActivity;
import g.b.a.f_2;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The "mine" screen: its works behind the storage permission, their previews and the settings pages. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Granting on the application's shadow before the home screen exists lets every activity built
     * afterwards see the permission as held. With granted false nothing is granted, so the screen
     * has to ask, which the denied test relies on.
     */
    private static MineActivity mine(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(f_2.a.a);
        }
        MainActivity home = AppFlow.home();
        // The left image of home's top bar is the way into MineActivity; AppFlow.next is then
        // given the class this click must have started.
        home.findViewById(R.id.top_bar_left_image).performClick();
        return AppFlow.next(home, MineActivity.class);
    }

    /**
     * Writes a real picture with ffmpeg, in the format that the name's extension picks (a.png
     * gives a PNG), because the picture preview has to decode it; a non-zero exit fails the test.
     */
    private static File work(String dir, String name) throws Exception {
        File file = new File(dir, name);
        // The lavfi colour source is a 1-second red 64x48 clip, of which only the first frame is
        // written.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=red:size=64x48:duration=1",
                "-frames:v", "1", file.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /**
     * The empty view's title carries both the denied text and the no-works text.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.empty_view_title)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the start it returns, so each call yields the following
     * start; with none queued, this line throws.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void worksComeInOrderAndOpenTheirPreview() throws Exception {
        File image = work(App.getContext().getImageDir(), "a.png");
        // Audio and video works can be empty files, as nothing in this test reads their content.
        File audio = new File(App.getContext().getAudioDir(), "a.m4a");
        assertTrue(audio.createNewFile());
        File video = new File(App.getContext().getVideoDir(), "a.mp4");
        assertTrue(video.createNewFile());
        MineActivity mine = mine(true);
        RecyclerView works = mine.findViewById(R.id.recycler_mine_work);
        // Position 0 must hold the video, then the audio, then the picture, even though they were
        // created in the opposite order.
        File[] order = {video, audio, image};
        String[] previews = {PictureVideoPlayActivity.class.getName(), PreviewAudioActivity.class.getName(),
                PreviewPicActivity.class.getName()};
        // Each tap is checked at once, because started() consumes the queued start and the next
        // pass must see only its own.
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i].getPath(), ((WorkAdapter) works.getAdapter()).getItem(i).getPath());
            AppFlow.tap(works, i);
            assertEquals(previews[i], started(mine));
        }
    }

    @Test
    public void deniedShowsTheDeniedStateWhoseButtonOpensSettings() {
        MineActivity mine = mine(false);
        // Without a grant, opening the screen must have asked for a permission; the test answers
        // that request itself with a denial, as the system dialog would.
        ShadowActivity.PermissionsRequest request = shadowOf(mine).getLastRequestedPermission();
        mine.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("未授予访问存储权限，无法查看我的作品", title(mine));
        mine.findViewById(R.id.empty_view_button).performClick();
        // The empty view's button leads to the app details settings page, where the permission can
        // be granted by hand.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(mine).getNextStartedActivity().getAction());
    }

    @Test
    public void noWorksShowsTheEmptyState() {
        // Granted, with no work created by this test, the empty view shows the no-works title.
        assertEquals("还没有作品哦~", title(mine(true)));
    }

    @Test
    public void audioPreviewPlaysPausesAndSeeks() throws Exception {
        File audio = new File(App.getContext().getAudioDir(), "a.m4a");
        assertTrue(audio.createNewFile());
        // The player is told that the empty file lasts 5000 ms, with no preparation delay. That
        // gives the 00:05 in the description, while the empty file gives 0.00MB.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MineActivity mine = mine(true);
        AppFlow.tap(mine.findViewById(R.id.recycler_mine_work), 0);
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener is set before the preview is built, so it captures the player the preview
        // creates, whose state is read after teardown.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // The intent queued by the tap is handed to buildActivity, so the preview gets the same
        // extras; setup runs create, start and resume.
        ActivityController<PreviewAudioActivity> screen = Robolectric.buildActivity(PreviewAudioActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup();
        PreviewAudioActivity preview = screen.get();
        assertEquals("00:05   0.00MB", ((TextView) preview.findViewById(R.id.tv_audio_des)).getText().toString());
        SeekBar bar = preview.findViewById(R.id.seek_bar_audio);
        // The seek to 3000 of 5000 ms is sent through onStopTrackingTouch, as the end of a user's
        // drag would send it.
        bar.setProgress(3000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ImageView play = preview.findViewById(R.id.btn_play);
        // The first click starts playback and switches the button to the pause icon.
        play.performClick();
        assertEquals(R.mipmap.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // One second of main-looper time moves the position from the 3000 ms seek to 4000 ms,
        // shown as 00:04.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("00:04", ((TextView) preview.findViewById(R.id.tv_play_time)).getText().toString());
        play.performClick();
        assertEquals(R.mipmap.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Pausing, stopping and destroying the screen must release the player, leaving it in the
        // END state.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void picturePreviewLoadsThePicture() throws Exception {
        // A real PNG is needed, because the preview decodes it into the photo view.
        work(App.getContext().getImageDir(), "a.png");
        MineActivity mine = mine(true);
        AppFlow.tap(mine.findViewById(R.id.recycler_mine_work), 0);
        PreviewPicActivity preview = AppFlow.next(mine, PreviewPicActivity.class);
        // Loading does not finish within the tap, so the test waits for a drawable rather than
        // checking once.
        AppFlow.waitFor(() -> ((ImageView) preview.findViewById(R.id.photo_view)).getDrawable() != null);
    }

    /** Opens the settings entry at position. */
    private static <T extends Activity> T page(int position, Class<T> type) {
        MineActivity mine = mine(true);
        // Settings positions as the tests use them: 0 feedback, 1 about us, 2 user agreement, 3
        // privacy policy.
        AppFlow.tap(mine.findViewById(R.id.recycler_mine), position);
        return AppFlow.next(mine, type);
    }

    @Test
    public void feedbackThanksAndCloses() {
        FeedbackActivity feedback = page(0, FeedbackActivity.class);
        // Submitting with every field left empty still shows the thanks toast and finishes the
        // page.
        feedback.findViewById(R.id.submitText).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsShowsTheVersion() {
        // The version label is compared with a fixed text, so changing the shown version breaks
        // this test.
        assertEquals("V1.0", ((TextView) page(1, AboutUsActivity.class).findViewById(R.id.tv_app_version)).getText());
    }

    /** The page that the activity loads, after it has given the page its three values. */
    private static String loaded(Activity activity) {
        android.webkit.WebView view = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        // Robolectric does not finish page loads itself, so onPageFinished is called by hand with
        // the last URL; that is when the activity evaluates its scripts.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        // Only the last evaluated script is checked, so the setQQ call has to come last.
        assertEquals("setQQ('contact@mail.example')", web.getLastEvaluatedJavascript());
        return web.getLastLoadedUrl();
    }

    @Test
    public void agreementPagesLoadTheirPage() {
        // Entries 2 and 3 load the user agreement and the privacy policy from the app's assets.
        assertEquals("file:///android_asset/user_agreement.html", loaded(page(2, PrivacyActivity.class)));
        assertEquals("file:///android_asset/privacy_policy.html", loaded(page(3, PrivacyActivity.class)));
        MineActivity mine = mine(true);
        // Passing 2 to PrivacyActivity.start selects a third page, vip.html, which no settings
        // entry opens in these tests.
        PrivacyActivity.start(mine, 2);
        assertEquals("file:///android_asset/vip.html", loaded(AppFlow.next(mine, PrivacyActivity.class)));
    }
}
