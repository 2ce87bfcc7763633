package com.zm.common.component;

import com.zm.common.BaseFragment;

/**
 * A fragment shown as a tab of the main screen: it has a page name for the page-time reports and
 * hears each time its tab shows.
 */
public abstract class TabFragment extends BaseFragment {

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** Runs each time the tab shows. */
    public void onVisible() {
    }

    @Override
    public void onShow() {
        super.onShow();
        onVisible();
    }
}
