/*
 * Walks the first-run screens in order, each reached from the one before: the launcher stores
 * default preferences and finishes, then come the privacy page, the language page, the
 * draw-over-apps permission page, the slider and the main screen. The permission page appears only
 * while that permission is missing and moves on only once it is granted. The two shorter tests
 * cover starting with the permission already granted.
 */
package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.AppSliderActivity;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.LangParaViewActivity;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.LauncherActivity;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.PermSettActivity;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.PrivacyActViewActivity;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

// The start, and the app's start command: launcher -> welcome pages -> main screen, against the site stand-in
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTestBase {

    @Test
    public void launcherWalksTheWelcomePagesToTheMainScreen() {
        Activity launcher = start(LauncherActivity.class, null);
        PrefManager pref = new PrefManager(launcher);
        // The launcher has stored StreamType "Drama" and a JSON selector string for the episode
        // list before handing on.
        assertEquals("Drama", pref.getString("StreamType"));
        assertTrue(pref.getString("episodeslist").startsWith("{"));
        assertTrue(launcher.isFinishing());

        Activity privacy = next(launcher, PrivacyActViewActivity.class);
        Activity lang = click(privacy, R.id.nxt_btn, LangParaViewActivity.class);

        // draw-over-apps missing: the permission page, which goes on only once it is granted
        Activity perm = click(lang, R.id.nxt_btn, PermSettActivity.class);
        perm.findViewById(R.id.card_view_allow_permission).performClick();
        // The card starts the system's overlay-permission settings screen for a result.
        Intent ask = shadowOf(perm).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The same launch is also queued among plain started activities; taking it here lets the
        // null check below see only what the cancelled result starts.
        shadowOf(perm).getNextStartedActivity();
        shadowOf(perm).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // Cancelled with the permission still missing, the page starts no next screen.
        assertEquals(null, shadowOf(perm).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        // RESULT_OK arrives with the permission now granted, so the page moves on to the slider.
        shadowOf(perm).receiveResult(ask, Activity.RESULT_OK, null);
        Activity slider = next(perm, AppSliderActivity.class);

        MainActivity main = (MainActivity) click(slider, R.id.nxt_btn, MainActivity.class);
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // The main screen's pager has seven pages, and their titles are collected for the report
        // below.
        assertEquals(7, pager.getAdapter().getCount());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }

        RecyclerView list = main.findViewById(R.id.recycle_view_home_fragment);
        // The test waits for the current tab's list to fill before reading its titles.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<String> shown = titles(list, R.id.text_view_episode_item_title);
        assertFalse(shown.isEmpty());
        // Prints the screen reached, the tab titles and what the current tab lists; only the
        // checks above can fail the test.
        System.out.println("Reached " + main.getClass().getSimpleName() + ", tabs " + tabs
                + "; the " + tabs.get(pager.getCurrentItem()) + " tab shows " + shown);
    }

    // with the permission granted the language page goes straight to the slider
    @Test
    public void grantedPermissionSkipsThePermissionPage() {
        // The grant is set before the language page starts, so its next button goes to the slider
        // and not to the permission page.
        ShadowSettings.setCanDrawOverlays(true);
        Activity lang = start(LangParaViewActivity.class, null);
        click(lang, R.id.nxt_btn, AppSliderActivity.class);
    }

    // granted meanwhile (in the system's settings): the permission page's card goes on
    @Test
    public void allowCardGoesOnWhenThePermissionIsAlreadyGranted() {
        ShadowSettings.setCanDrawOverlays(true);
        click(start(PermSettActivity.class, null), R.id.card_view_allow_permission, AppSliderActivity.class);
    }
}
