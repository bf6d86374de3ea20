/*
 * Drives real activities under Robolectric's paused main looper: each step clicks or delivers a
 * result, then idles the looper so posted work runs before the next assertion. home and next chain
 * screens by building each one from the intent the previous screen started. pick answers
 * MediaPicker's request, and waitFor lets a save listener's runOnUiThread blocks land.
 */
package com.daltaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.daltaRex.activity.MainActivity;
import com.daltaRex.activity.StartActivity;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: from the launcher, through the screens that it starts. */
public final class AppFlow {
    private AppFlow() {
    }

    /** Starts the launcher activity, agrees to the privacy dialog and opens the home screen. */
    public static MainActivity home() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return next(start, MainActivity.class);
    }

    /** Builds and shows the activity that from last started, which must be of type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is consumed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is used, so the new activity's lazily read extras, such as videoPath,
        // hold what the caller put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the item at position of a list. */
    public static void tap(RecyclerView list, int position) {
        // Idling first lets pending layout run; the item must be laid out, or
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Answers the system picker that activity opened with the given files. */
    public static void pick(Activity activity, File... files) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The data Uri serves GetContent, which reads only the data, and the clip data serves
        // GetMultipleContents. File Uris make toPath return each file's own path without copying.
        Intent result = new Intent().setData(Uri.fromFile(files[0]));
        ClipData clip = ClipData.newRawUri(null, result.getData());
        for (File file : files) {
            clip.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        result.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        // Idling delivers the result to the registry's callback and from there to the pick
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for up to a minute. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs posted UI work, such as the save listener's blocks, then sleeps 50
            // ms to give other threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle and check after the loop let work finished just before the deadline still
        // count; otherwise the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
