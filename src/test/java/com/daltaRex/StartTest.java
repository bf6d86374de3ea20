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
import com.daltaRex.activity.MineActivity;
import com.daltaRex.activity.StartActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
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
        assertEquals(9, ((RecyclerView) home.findViewById(R.id.recycler_main)).getAdapter().getItemCount());

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeingClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void homeOpensThePickerAndMine() {
        MainActivity home = AppFlow.home();
        AppFlow.tap(home.findViewById(R.id.recycler_main), 0);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        home.findViewById(R.id.shareBtn).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        ((QMUITopBarLayout) home.findViewById(R.id.topBarLayout)).findViewById(R.id.top_bar_left_image).performClick();
        AppFlow.next(home, MineActivity.class);
    }
}
