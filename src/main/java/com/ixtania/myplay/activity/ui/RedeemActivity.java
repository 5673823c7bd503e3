/*
 * Supplies IxtaniaPayActivity with the recharge page's address and title; loading the page and
 * everything else come from that base class.
 */
package com.ixtania.myplay.activity.ui;

import com.vvproduction.jiosaavn.R;

/**
 * Rewards: the payment server's recharge page (DataManager.buildRechargeUrl). Like the
 * subscription page, leaving it reads the user's subscription back from the server.
 */
public class RedeemActivity extends IxtaniaPayActivity {

    @Override
    protected String getPageUrl() {
        return dataManager.buildRechargeUrl();
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.pay_title_recharge);
    }
}
