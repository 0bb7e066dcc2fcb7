package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.LauncherActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubsite.SiteServer;

// What the app's tests share: the site stand-in, the host's Picasso provider, stepping from screen to screen
public abstract class AppTestBase {

    protected SiteServer site;

    @Before
    public void startSite() throws Exception {
        // Started before each test and stopped after it, so no test sees another's server.
        site = SiteServer.start(8765);
        // Picasso.get() takes its context from PicassoProvider. Robolectric runs a content
        // provider only when it is set up like this.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopSite() {
        site.stop();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // the activity that `from` started last, asserted to be of `type` and brought up
    protected static Activity next(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity consumes the intent, so the next call returns the one after it,
        // or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // The started activity is matched by class name only; the extras are not checked.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static Activity click(Activity on, int viewId, Class<? extends Activity> type) {
        assertTrue(on.findViewById(viewId).performClick());
        return next(on, type);
    }

    // runs the main looper until the condition holds (the app's AsyncTasks run on real threads)
    protected static void waitFor(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep gives about 10 s, the limit in the message. Idling first
        // delivers posted results before each check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    // the main screen as the launcher leaves it (settings loaded; the welcome page it starts is dropped)
    protected static MainActivity main() {
        // The launcher runs only for its settings; the intent it fires is taken and dropped.
        shadowOf(start(LauncherActivity.class, null)).getNextStartedActivity();
        return start(MainActivity.class, null);
    }

    // the main screen opened at tab `item`: the pager shows that tab before the tabs have their views
    protected static MainActivity main(int item) {
        shadowOf(start(LauncherActivity.class, null)).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        ((ViewPager) main.get().findViewById(R.id.view_pager_main)).setCurrentItem(item);
        return main.start().postCreate(null).resume().visible().get();
    }

    // a bound view holder of a list item
    protected static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of the position's own view type and binds it outside any layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    // the texts of one view of each item the list holds
    protected static List<String> titles(RecyclerView list, int textId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each item gets a freshly inflated holder, so a long list inflates one layout per
            // item.
            titles.add(((TextView) holder(list, i).itemView.findViewById(textId)).getText().toString());
        }
        return titles;
    }
}
