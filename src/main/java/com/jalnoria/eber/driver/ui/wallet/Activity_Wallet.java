/*
 * Builds the wallet screen. onCreate creates both fragments and hands them to a TabPagerAdapter in
 * the order wallet, then shipping centers, before linking the tabs to the pager. Any launch extras
 * open the second page instead of the first. GPS and connection changes show or dismiss the
 * matching dialogs, and both back paths play a slide-out animation.
 */
package com.jalnoria.eber.driver.ui.wallet;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jalnoria.eber.driver.BaseActivity;
import com.jalnoria.eber.driver.adapter.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.zaincar.partner.R;

/**
 * Hosts the wallet and shipping-centers tabs in a pager. Going online and offline follows
 * onProviderApproved and onProviderDeclined.
 */
public class Activity_Wallet extends BaseActivity {
    private TabLayout walletTabs;
    public WalletFragment walletFragment;
    public ShippingCentersFragment shippingCentersFragment;
    public ViewPager walletPager;


    /**
     * Page order follows the addFragment calls, so index 1 is the shipping centers page selected
     * in onCreate.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(walletFragment, getString(R.string.text_wallet));
        adapter.addFragment(shippingCentersFragment, getString(R.string.shippingcenters));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet));
        // Both fragments must exist before setupViewPager, which adds them to the adapter.
        walletFragment = new WalletFragment();
        shippingCentersFragment = new ShippingCentersFragment();
        walletPager = (ViewPager) findViewById(R.id.walletPager);
        setupViewPager(walletPager);
        walletTabs = (TabLayout) findViewById(R.id.walletTabs);
        walletTabs.setupWithViewPager(walletPager);
        // Any non-null extras bundle, whatever it holds, selects the shipping centers page.
        if (getIntent().getExtras() != null) {
            walletPager.setCurrentItem(1);
        }
    }

    @Override
    public void onNavigationClicked() {
        // Toolbar navigation goes through onBackPressed so it gets the same slide animation.
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean isGpsOn) {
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
        // Called after super so the animation applies to the transition this back press starts.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
