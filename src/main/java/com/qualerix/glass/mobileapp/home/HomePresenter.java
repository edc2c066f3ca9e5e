/*
 * A home-screen presenter that adds nothing to its base class.
 */
package com.qualerix.glass.mobileapp.home;

import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;

public class HomePresenter extends QualerixActivityPresenter<HomeActivity> {

    public HomePresenter(HomeActivity activity) {
        super(activity);
    }
}
