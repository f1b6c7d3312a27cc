/*
 * Shows the driver's day and week earnings as two tabs over a pager. onCreate creates both
 * fragments, adds them to the pager adapter with their titles in day-then-week order, and links
 * the tab bar to the pager so its tabs follow the pager's pages. The fragment and pager fields are
 * public.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnoria.eber.driver.adapter.TabPagerAdapter;
import com.jalnoria.eber.driver.fragments.DayEarningFragment;
import com.jalnoria.eber.driver.fragments.WeekEarningFragment;
import com.zaincar.partner.R;

/**
 * Hosts the day and week earning tabs in a pager. Going online and offline follows
 * onProviderApproved and onProviderDeclined.
 */
public class EarningActivity extends BaseActivity {
    private TabLayout earningTabs;
    public DayEarningFragment dayEarningFragment;
    public WeekEarningFragment weekEarningFragment;
    public ViewPager earningPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_earnings));
        dayEarningFragment = new DayEarningFragment();
        weekEarningFragment = new WeekEarningFragment();
        earningPager = findViewById(R.id.earningPager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these calls sets the order of both the pages and the tabs.
        adapter.addFragment(dayEarningFragment, getString(R.string.text_day));
        adapter.addFragment(weekEarningFragment, getString(R.string.text_week));
        earningPager.setAdapter(adapter);
        earningTabs = findViewById(R.id.earningTabs);
        // The tabs are built from the pager's pages, so the adapter must be set on the pager
        // first.
        earningTabs.setupWithViewPager(earningPager);
    }

    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    /**
     * No view on this screen sends clicks here.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean isGpsOn) {
        // Shows or hides the blocking dialog to match the new GPS and internet state.
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide transition is set after super so it replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
