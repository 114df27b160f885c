/*
 * Shows one leaderboard fragment inside a pager and reports the screen to analytics as it opens.
 * onCreate builds the adapter, attaches it to the pager found through the view cache, and adds a
 * page listener whose callbacks do nothing. Views are looked up once per id and then served from a
 * map the activity owns.
 */
package com.priretor.taqki;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.adapters.MainPagerAdapter;
import app.core.AnalyticsTracker;
import app.leaderboard.LeaderboardFragment;

import java.util.HashMap;

public final class LeaderBoardActivity extends AppCompatActivity {
    private HashMap viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_leader_board);
        AnalyticsTracker.companion.getInstance().trackScreen(this, "Leaderboard");
        MainPagerAdapter tabPagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());
        tabPagerAdapter.addFragment(new LeaderboardFragment());
        ViewPager viewPager = (ViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager);
        viewPager.setAdapter(tabPagerAdapter);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new LeaderBoardActivity.NoOpPageChangeListener());
        }
    }

    /**
     * Checks the map first and calls findViewById only on a miss. The map is created on the first
     * call. A lookup that finds no view stores null, and the next call treats that as a miss and
     * searches again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Implements the listener interface with empty callbacks, so page changes cause no extra work.
     */
    private static final class NoOpPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageSelected(int position) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }
}
