/*
 * Checks the first screen's agreement dialog under Robolectric: agreeing leads to the nine-tool
 * home grid and is remembered, while declining closes the app. The first test reaches home through
 * AppFlow.home() and then builds the start screen again. That second start must go straight to
 * MainActivity and finish itself, with no dialog answered. The second test declines on a fresh
 * start.
 */
package com.daltaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.daltaRex.activity.MainActivity;
import com.daltaRex.activity.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingOpensHomeAndIsRemembered() {
        MainActivity home = AppFlow.home();
        // Nine tools fill the home grid; ToolsTest opens them by positions 0 to 8.
        assertEquals(9, ((RecyclerView) home.findViewById(R.id.recycler_main)).getAdapter().getItemCount());

        // Built again in the same test, the start screen sees the earlier agreement, so it starts
        // MainActivity at once and finishes.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeingClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On a fresh start, the agreement dialog is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs what the negative button posted; only then is the activity
        // finishing, having started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
