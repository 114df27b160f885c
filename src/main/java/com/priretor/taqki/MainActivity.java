/*
 * Hosts the profile, home and store screens in a pager that ignores swipes, so the footer icons
 * are the only way to switch between them. The pages are the shared fragments from Services. Every
 * switch calls setCurrentItem and then passes the new index and the profile and store icons to
 * TabSwitcher.selectTab, which keeps the footer highlight in step with the page. Page 1 (home) is
 * both the starting page and the page the back button returns to.
 */
package com.priretor.taqki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import app.adapters.MainPagerAdapter;
import app.core.TabSwitcher;

import custom.widget.NonSwipeableViewPager;

import java.util.HashMap;

import viewmodel.HomeViewModel;

public final class MainActivity extends AppCompatActivity {
    /**
     * Created together with the activity and handed out by getHomeViewModel.
     */
    private HomeViewModel homeViewModel = new HomeViewModel();
    /**
     * Map from view id to the View found for it, created on first use by findCachedViewById.
     */
    private HashMap viewCache;

    public final HomeViewModel getHomeViewModel() {
        return this.homeViewModel;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // The order of the addFragment calls fixes the page indexes used throughout: 0 is profile,
        // 1 is home, 2 is store.
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());
        mainPagerAdapter.addFragment(Services.getProfileFragment());
        mainPagerAdapter.addFragment(Services.getHomeFragment());
        mainPagerAdapter.addFragment(Services.getStoreFragment());
        ((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).setAdapter(mainPagerAdapter);
        ((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).setCurrentItem(1);
        ((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).setOnTouchListener(MainActivity.ConsumeTouchListener.instance);
        // Must run after the adapter and current item are set, because its last step highlights
        // the footer for the pager's current index, which is then 1.
        this.setupClickListeners();
        // Registered once for the activity's life, so sign-in and sign-out screens opened over it
        // still reach home; onDestroy unregisters them.
        IntentFilter signedInFilter = new IntentFilter("NotifySession");
        this.registerReceiver(this.userSignedInReciever, signedInFilter);
        IntentFilter signedOutFilter = new IntentFilter("UserSignedOut");
        this.registerReceiver(this.userSignedOutReciever, signedOutFilter);
    }

    /**
     * Back from profile or store returns to home and updates the footer highlight. Back while on
     * home closes the activity.
     */
    public void onBackPressed() {
        if (((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem() != 1) {
            ((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).setCurrentItem(1);
            TabSwitcher.companion.selectTab(((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem(),
                    this.findCachedViewById(AppResources.ViewIds.profileImageView), this.findCachedViewById(AppResources.ViewIds.storeImageView));
        } else {
            this.finish();
        }

    }

    /**
     * Wires the three footer icons. Each click moves the pager and passes the resulting index to
     * selectTab. Store clicks also call observeChests, and profile clicks also call
     * updateProfileView on their fragment.
     */
    private final void setupClickListeners() {
        this.findCachedViewById(AppResources.ViewIds.storeImageView).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ((NonSwipeableViewPager) MainActivity.this.findCachedViewById(AppResources.ViewIds.viewPager)).setCurrentItem(2);
                TabSwitcher.companion.selectTab(((NonSwipeableViewPager) MainActivity.this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem(),
                        MainActivity.this.findCachedViewById(AppResources.ViewIds.profileImageView), MainActivity.this.findCachedViewById(AppResources.ViewIds.storeImageView));
                Services.getStoreFragment().observeChests();
            }
        });
        this.findCachedViewById(AppResources.ViewIds.profileImageView).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ((NonSwipeableViewPager) MainActivity.this.findCachedViewById(AppResources.ViewIds.viewPager)).setCurrentItem(0);
                TabSwitcher.companion.selectTab(((NonSwipeableViewPager) MainActivity.this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem(),
                        MainActivity.this.findCachedViewById(AppResources.ViewIds.profileImageView), MainActivity.this.findCachedViewById(AppResources.ViewIds.storeImageView));
                Services.getProfileFragment().updateProfileView();
            }
        });
        this.findCachedViewById(AppResources.ViewIds.homeImageView).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ((NonSwipeableViewPager) MainActivity.this.findCachedViewById(AppResources.ViewIds.viewPager)).setCurrentItem(1);
                TabSwitcher.companion.selectTab(((NonSwipeableViewPager) MainActivity.this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem(),
                        MainActivity.this.findCachedViewById(AppResources.ViewIds.profileImageView), MainActivity.this.findCachedViewById(AppResources.ViewIds.storeImageView));
            }
        });
        // Sets the footer highlight once for the page chosen in onCreate, before any click
        // happens.
        TabSwitcher.companion.selectTab(((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem(),
                this.findCachedViewById(AppResources.ViewIds.profileImageView), this.findCachedViewById(AppResources.ViewIds.storeImageView));
    }

    /**
     * Updates the footer highlight each time the activity returns. It also repeats the refresh a
     * click would do for the visible page: updateProfileView on page 0, observeChests on page 2,
     * and nothing on home.
     */
    protected void onResume() {
        super.onResume();
        TabSwitcher.companion.selectTab(((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem(),
                this.findCachedViewById(AppResources.ViewIds.profileImageView), this.findCachedViewById(AppResources.ViewIds.storeImageView));
        if (((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem() == 0) {
            Services.getProfileFragment().updateProfileView();
        } else {
            if (((NonSwipeableViewPager) this.findCachedViewById(AppResources.ViewIds.viewPager)).getCurrentItem() == 2) {
                Services.getStoreFragment().observeChests();
            }
        }

    }

    /**
     * Removes both receivers registered in onCreate. unregisterReceiver throws for a receiver that
     * is not registered, so the two lists must stay matched.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.userSignedInReciever);
        this.unregisterReceiver(this.userSignedOutReciever);
    }

    /**
     * Forwards every activity result to the profile fragment, whatever its request code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Services.getProfileFragment().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows or hides the home icon and the footer container together. GONE, unlike INVISIBLE, also
     * frees their layout space.
     */
    public final void setFooterVisible(boolean visible) {
        if (visible) {
            this.findCachedViewById(AppResources.ViewIds.homeImageView).setVisibility(View.VISIBLE);
            this.findCachedViewById(AppResources.ViewIds.footerLayout).setVisibility(View.VISIBLE);
        } else {
            this.findCachedViewById(AppResources.ViewIds.homeImageView).setVisibility(View.GONE);
            this.findCachedViewById(AppResources.ViewIds.footerLayout).setVisibility(View.GONE);
        }

    }

    /**
     * Uses the id, boxed to an Integer, as the map key. A lookup that finds no view stores null,
     * and the next call searches again.
     */
    public View findCachedViewById(int i) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if(view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }

    /**
     * On a NotifySession broadcast, passes the received intent to the home fragment's onNewIntent.
     */
    private final BroadcastReceiver userSignedInReciever = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Services.getHomeFragment().onNewIntent(intent);
        }
    };
    /**
     * On a UserSignedOut broadcast, calls openRegister on the home fragment.
     */
    private final BroadcastReceiver userSignedOutReciever = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Services.getHomeFragment().openRegister();
        }
    };

    // Swallows every touch so the pager can only be switched through the footer buttons.
    private static final class ConsumeTouchListener implements View.OnTouchListener {
        /**
         * The listener holds no state, so one shared instance is enough.
         */
        public static final ConsumeTouchListener instance;

        /**
         * Returning true consumes every touch, so the pager never receives a drag.
         */
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        static {
            instance = new ConsumeTouchListener();
        }
    }
}
