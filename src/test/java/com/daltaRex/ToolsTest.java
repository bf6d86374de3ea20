/*
 * Follows every tool from its tap on the home grid to the saved file, using real media made and
 * measured by the ffmpeg and ffprobe programs. make() writes input clips into a temporary folder,
 * and open() taps a grid position and answers the picker with those files. prepared() hands an
 * editor a prepared player where its preview needs one. save() taps the top bar's right text and
 * waits for the editor to finish or for a toast. saved() then demands the success toast and
 * exactly one output file, which probe(), seconds(), frame() and difference() measure.
 */
package com.daltaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;
import com.daltaRex.activity.MainActivity;
import com.daltaRex.activity.function.BaseActivity;
import com.daltaRex.activity.function.CcActivity;
import com.daltaRex.activity.function.CropActivity;
import com.daltaRex.activity.function.ExtractionAudioActivity;
import com.daltaRex.activity.function.InvertedActivity;
import com.daltaRex.activity.function.JoinerActivity;
import com.daltaRex.activity.function.MirrorActivity;
import com.daltaRex.activity.function.RotateActivity;
import com.daltaRex.activity.function.SlowFastActivity;
import com.daltaRex.activity.function.ToGifActivity;
import com.daltaRex.activity.function.ToVideoActivity;
import com.daltaRex.view.VideoSliceSeekBar;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Each tool from its tap on the home grid to the file that its save writes, checked with ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * A 320x240 test pattern at 25 fps; callers append the length in seconds, so TESTSRC + 3 lasts
     * 3 s.
     */
    private static final String TESTSRC = "testsrc=size=320x240:rate=25:duration=";
    /**
     * A sine tone for the audio track, with its length appended the same way.
     */
    private static final String SOUND = "sine=duration=";

    /**
     * Input clips live here and are removed after each test; the editors' outputs go to the app's
     * own directories instead.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Standard error goes to the test's console and a non-zero exit fails the test. The output is
     * read in full before waitFor, so a large output such as raw frames cannot fill the pipe and
     * stall the process.
     */
    private static byte[] run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return out;
    }

    /** A file made by ffmpeg from lavfi sources. */
    private File make(String name, String... sources) throws Exception {
        // -y lets ffmpeg overwrite an existing file of the same name rather than prompting, and
        // each source becomes its own lavfi input.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        for (String source : sources) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", source));
        }
        File file = new File(tmp.getRoot(), name);
        // A .png keeps a single frame. A video gets yuv420p pixels and ends with its shortest
        // input, so TESTSRC + 3 with SOUND + 3 gives a 3 s clip.
        command.addAll(name.endsWith(".png") ? Arrays.asList("-frames:v", "1") : Arrays.asList("-pix_fmt", "yuv420p", "-shortest"));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    private static String probe(File file, String entries) throws Exception {
        // csv=p=0 prints only the values, comma-separated, with one line per stream (for example
        // 320,240); trim drops the trailing newline.
        return new String(run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())).trim();
    }

    private static double seconds(File file) throws Exception {
        // A file whose duration ffprobe cannot give makes the parse throw and fails the test.
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** The first frame (after vf) as 32x24 grey bytes. */
    private static byte[] frame(File file, String vf) throws Exception {
        // vf is put before the scaling, so it must be empty or end with a comma: hflip, gives
        // hflip,scale=32:24,format=gray. The output is 32*24 = 768 grey bytes on standard output.
        return run("ffmpeg", "-v", "error", "-i", file.getPath(), "-vf", vf + "scale=32:24,format=gray",
                "-frames:v", "1", "-f", "rawvideo", "-");
    }

    /** The mean difference of two frames' grey levels. */
    private static double difference(byte[] a, byte[] b) {
        // Masking with 0xff reads each byte as 0 to 255. Both arrays must be as long as a, which
        // frame() ensures. Identical frames give 0, black against white gives 255.
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum / a.length;
    }

    /**
     * Grid positions as the tests use them: 0 crop, 1 joiner, 2 to video, 3 mirror, 4 to GIF, 5
     * inverted, 6 slow/fast, 7 rotate, 8 audio extraction.
     */
    private static <T extends Activity> T open(int tool, Class<T> editor, File... media) {
        MainActivity home = AppFlow.home();
        AppFlow.tap(home.findViewById(R.id.recycler_main), tool);
        AppFlow.pick(home, media);
        return AppFlow.next(home, editor);
    }

    /** Tells the editor's preview that the video is ready, as the player would. */
    private static void prepared(Activity editor, int id, File video, int ms) throws Exception {
        // The info registered for the path gives the shadow player a length in ms (3000 for a 3 s
        // clip) and no preparation delay. The player handed to the editor carries that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The preview's listener is fired by hand with a separate, already prepared player, since
        // the VideoView's own playback is not run here.
        shadowOf((VideoView) editor.findViewById(id)).getOnPreparedListener().onPrepared(player);
    }

    /** Taps save and waits for the editor to finish or to tell of a failure; returns what dir holds. */
    private static File[] save(BaseActivity editor, String dir) throws Exception {
        // A toast shown earlier in the test also ends the wait at once, which is why callers check
        // the toast's text afterwards.
        editor.findViewById(R.id.top_bar_right_text).performClick();
        AppFlow.waitFor(() -> editor.isFinishing() || ShadowToast.getLatestToast() != null);
        // listFiles gives null when dir does not exist, which would make the callers' length
        // checks throw.
        return new File(dir).listFiles();
    }

    private static File saved(BaseActivity editor, String dir) throws Exception {
        File[] files = save(editor, dir);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        // Exactly one file: an extra or leftover file in the output directory fails here.
        assertEquals(1, files.length);
        return files[0];
    }

    private static void assertNear(double expected, double actual) {
        // A tolerance of 0.3 s allows for rounding of lengths to frame and audio-packet
        // boundaries.
        assertEquals(expected, actual, 0.3);
    }

    @Test
    public void joinerJoinsTheTwoRangesAtTheTallerSize() throws Exception {
        File wide = make("wide.mp4", TESTSRC + 3, SOUND + 3);
        File tall = make("tall.mp4", "testsrc=size=240x320:rate=25:duration=3", SOUND + 3);
        // Only the tall video tells its size.
        ShadowMediaMetadataRetriever.addMetadata(tall.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "240");
        ShadowMediaMetadataRetriever.addMetadata(tall.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320");
        // Both files are picked at once. The first prepared() feeds video_view1 with the wide
        // clip, the second feeds video_view2 with the tall one, each lasting 3000 ms.
        JoinerActivity joiner = open(1, JoinerActivity.class, wide, tall);
        prepared(joiner, R.id.video_view1, wide, 3000);
        prepared(joiner, R.id.video_view2, tall, 3000);
        ((VideoSliceSeekBar) joiner.findViewById(R.id.video_seek_bar1)).setLeftProgress(1000);

        // The first range's left handle at 1000 ms leaves 1 to 3 s, and the second range stays 0
        // to 3 s, so the join lasts 2 + 3 = 5 s at 240x320.
        File joined = saved(joiner, App.getContext().getVideoDir());
        // Only the first line, the video stream's, is compared, because other streams add lines of
        // their own.
        assertEquals("240,320", probe(joined, "stream=width,height").split("\n")[0]);
        assertNear(5, seconds(joined));
        // After a successful join, the editor starts a player whose videoPath extra is the saved
        // file.
        Intent player = shadowOf(joiner).getNextStartedActivity();
        assertEquals(joined.getPath(), player.getStringExtra("videoPath"));
    }

    @Test
    public void joinerRefusesASingleVideo() throws Exception {
        // With a single video picked, the joiner shows its toast and finishes before any save.
        JoinerActivity joiner = open(1, JoinerActivity.class, make("one.mp4", TESTSRC + 1));
        assertTrue(joiner.isFinishing());
        assertEquals("请至少选择两个视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mirrorSavesTheFlippedPicture() throws Exception {
        File source = make("source.mp4", TESTSRC + 1);
        // The mirror builds its own player; registering 1000 ms lets that player prepare, and the
        // create listener keeps it so its END state can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        MirrorActivity mirror = open(3, MirrorActivity.class, source);
        SurfaceTexture texture = new SurfaceTexture(0);
        // The preview surface is handed over by hand at 90x90, as a TextureView would hand it, and
        // idling the main looper runs what that posts.
        mirror.onSurfaceTextureAvailable(texture, 90, 90);
        shadowOf(Looper.getMainLooper()).idle();
        File flipped = saved(mirror, App.getContext().getVideoDir());
        // Destroying the surface must release the player, which the END state confirms.
        mirror.onSurfaceTextureDestroyed(texture);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        // The saved frame must match the source's frame flipped (mean difference under 3 of 255).
        // The second check, over 20 against the unflipped frame, shows the pattern is not
        // mirror-symmetric, so the first check means something.
        assertTrue(difference(frame(source, "hflip,"), frame(flipped, "")) < 3);
        assertTrue(difference(frame(source, ""), frame(flipped, "")) > 20);
    }

    @Test
    public void mirrorUnchangedWritesNothing() throws Exception {
        MirrorActivity mirror = open(3, MirrorActivity.class, make("source.mp4", TESTSRC + 1));
        // The mirror starts out flipped, as the test above saves a flipped file without a click.
        // One click therefore restores the original, and save() gets the not-modified toast and
        // writes no file.
        mirror.findViewById(R.id.btn_mirror).performClick();
        assertEquals(0, save(mirror, App.getContext().getVideoDir()).length);
        assertEquals("未修改，无需保存！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropTrimsToTheChosenRange() throws Exception {
        File source = make("source.mp4", TESTSRC + 4, SOUND + 4);
        CropActivity crop = open(0, CropActivity.class, source);
        prepared(crop, R.id.video_view, source, 4000);
        VideoSliceSeekBar bar = crop.findViewById(R.id.video_seek_bar);
        // Handles at 1000 and 3000 ms of the 4000 ms clip keep 3 - 1 = 2 s.
        bar.setLeftProgress(1000);
        bar.setRightProgress(3000);
        assertNear(2, seconds(saved(crop, App.getContext().getVideoDir())));
    }

    @Test
    public void toVideoMakesASlideshowOfThePictures() throws Exception {
        // A 64x48 landscape picture and a 48x64 portrait one give a 1280x720 slideshow of about 4
        // s, about 2 s per picture.
        ToVideoActivity toVideo = open(2, ToVideoActivity.class,
                make("red.png", "color=red:size=64x48"), make("blue.png", "color=blue:size=48x64"));
        File slides = saved(toVideo, App.getContext().getVideoDir());
        // The whole output must be one 1280x720 stream; an added audio stream would print a second
        // line and fail the comparison.
        assertEquals("1280,720", probe(slides, "stream=width,height"));
        assertNear(4, seconds(slides));
    }

    @Test
    public void toGifWritesAGifToTheImageDirectory() throws Exception {
        // The GIF is saved to the image directory, not the video one, and its stream's codec must
        // be gif.
        File gif = saved(open(4, ToGifActivity.class, make("source.mp4", TESTSRC + 1)), App.getContext().getImageDir());
        assertEquals("gif", probe(gif, "stream=codec_name"));
    }

    @Test
    public void invertedPlaysTheVideoBackwards() throws Exception {
        // A white clip fades in over frames 0 to 50, which is 2 s at 25 fps, so the source starts
        // black and ends white.
        File source = make("source.mp4", "color=white:size=64x48:duration=2,fade=in:0:50", SOUND + 2);
        File reversed = saved(open(5, InvertedActivity.class, source), App.getContext().getVideoDir());
        // The reversed file must begin like the source reversed (mean difference under 5) and far
        // from the source's black first frame (over 100 of 255).
        assertTrue(difference(frame(source, "reverse,"), frame(reversed, "")) < 5);
        assertTrue(difference(frame(source, ""), frame(reversed, "")) > 100);
    }

    @Test
    public void slowFastChangesTheSpeed() throws Exception {
        SlowFastActivity slowFast = open(6, SlowFastActivity.class, make("source.mp4", TESTSRC + 2, SOUND + 2));
        // Double speed halves the 2 s clip, so each stream must last about 1 s; speeding up only
        // one track fails the loop.
        slowFast.findViewById(R.id.rb_speed_double).performClick();
        File fast = saved(slowFast, App.getContext().getVideoDir());
        String[] streams = probe(fast, "stream=duration").split("\n");
        // Two stream lines mean the audio track survived the speed change.
        assertEquals(2, streams.length);
        for (String stream : streams) {
            assertNear(1, Double.parseDouble(stream));
        }
    }

    @Test
    public void rotateTurnsTheVideo() throws Exception {
        RotateActivity rotate = open(7, RotateActivity.class, make("source.mp4", TESTSRC + 1));
        // One rotate click turns the 320x240 clip a quarter turn, giving 240x320.
        rotate.findViewById(R.id.btn_rotate).performClick();
        assertEquals("240,320", probe(saved(rotate, App.getContext().getVideoDir()), "stream=width,height"));
    }

    @Test
    public void extractionAudioWritesTheSoundTrack() throws Exception {
        ExtractionAudioActivity extraction = open(8, ExtractionAudioActivity.class, make("source.mp4", TESTSRC + 1, SOUND + 1));
        // The extraction goes to the audio directory, and its only stream must be audio.
        assertEquals("audio", probe(saved(extraction, App.getContext().getAudioDir()), "stream=codec_type"));
    }

    @Test
    public void aFailedSaveLeavesNoFile() throws Exception {
        // silent.mp4 has no sound track, so extraction fails: the failure toast appears, no file
        // is written and the editor stays open.
        ExtractionAudioActivity extraction = open(8, ExtractionAudioActivity.class, make("silent.mp4", TESTSRC + 1));
        assertEquals(0, save(extraction, App.getContext().getAudioDir()).length);
        assertEquals("处理失败，可能格式不支持或已处理过！", ShadowToast.getTextOfLatestToast());
        assertFalse(extraction.isFinishing());
    }

    @Test
    public void shareSendsThePickedFile() throws Exception {
        MainActivity home = AppFlow.home();
        home.findViewById(R.id.shareBtn).performClick();
        AppFlow.pick(home, make("source.mp4", TESTSRC + 1));
        CcActivity cc = AppFlow.next(home, CcActivity.class);
        // CcActivity starts an intent that wraps an ACTION_SEND in EXTRA_INTENT. That send's
        // stream is a content URI, not a file path.
        Intent send = shadowOf(cc).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
