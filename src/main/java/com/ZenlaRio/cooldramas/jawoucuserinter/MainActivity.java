/*
 * Builds the main screen: a seven-page ViewPager whose fragments TabsAdapter creates by position,
 * and a search field. A search submitted from the keyboard starts SearchActivity with the trimmed
 * query and the index of the tab on screen. Page titles come from the main_tabs string array,
 * indexed by the same position.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.DownloadsEpisodesFragment;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.EpisodesDUBFragment;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.EpisodesHomeFragment;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.EpisodesWatchlistFragment;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.MoviesHomeFragment;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.SeriesHomeFragment;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.SeriesWatchlistFragment;

public class MainActivity extends AppCompatActivity {

    private ViewPager view_pager_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // the fragments load in setUserVisibleHint, every page stays alive
        view_pager_main = findViewById(R.id.view_pager_main);
        // Six pages kept on each side of the current one covers all seven pages from any position.
        view_pager_main.setOffscreenPageLimit(6);
        view_pager_main.setAdapter(new TabsAdapter(getSupportFragmentManager()));

        EditText edit_text_search = findViewById(R.id.edit_text_search);
        edit_text_search.setOnEditorActionListener((view, actionId, event) -> {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true; // the Enter key's release: its press was handled
            }
            String query = view.getText().toString().trim();
            // Goes on only with a non-empty query and either the keyboard's search action or an
            // Enter key press; returning false lets the field handle any other action, e.g.
            // IME_ACTION_DONE without a key event.
            if (query.isEmpty() || (actionId != EditorInfo.IME_ACTION_SEARCH
                    && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))) {
                return false;
            }
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            intent.putExtra("query", query);
            // The visible tab's index, 0 to 6.
            intent.putExtra("current", view_pager_main.getCurrentItem());
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            return true;
        });
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            // This flag makes the pager call setUserVisibleHint on its fragments; without it the
            // calls the fragments rely on would not come.
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 6, and any other value, falls to the downloads page.
            switch (position) {
                case 0: return new EpisodesHomeFragment();
                case 1: return new EpisodesDUBFragment();
                case 2: return new SeriesHomeFragment();
                case 3: return new MoviesHomeFragment();
                case 4: return new EpisodesWatchlistFragment();
                case 5: return new SeriesWatchlistFragment();
                default: return new DownloadsEpisodesFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the number of pages getItem builds and the length of main_tabs, since
            // getPageTitle indexes that array by position.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.main_tabs)[position];
        }
    }
}
