/*
 * Keeps RKActivityManager's record of live activities in step with the lifecycle: registered as
 * application activity callbacks, it adds each activity when created and removes it when
 * destroyed, so an activity stays recorded between those two events.
 */
package com.qualerix.glass.mobileapp.appbase.mvp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports each activity's creation and destruction to RKActivityManager.
 */
public class RKActivityManagerCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        RKActivityManager.getInstance().add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        RKActivityManager.getInstance().remove(activity);
    }

    /**
     * Start, resume, pause, stop and state saving leave the record unchanged.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
