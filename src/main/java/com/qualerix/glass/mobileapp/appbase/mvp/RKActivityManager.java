package com.qualerix.glass.mobileapp.appbase.mvp;

import android.app.Activity;

import com.qualerix.glass.mobileapp.lib.event.EventModuleFinish;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities in creation order, grouped by their module tag, so that a whole
 * module can be closed at once.
 */
public class RKActivityManager {
    private static RKActivityManager mInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    private RKActivityManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized RKActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new RKActivityManager();
        }
        return mInstance;
    }

    void add(Activity activity) {
        mActivities.add(activity);
    }

    void remove(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * True when the newest live activity belongs to the module.
     */
    public boolean isTopModule(String moduleTag) {
        return !mActivities.isEmpty() && moduleTag.equals(tagOf(mActivities.get(mActivities.size() - 1)));
    }

    /**
     * Finishes every activity of the module except those whose class is in keep.
     */
    public void finishModule(String moduleTag, List<Class<? extends Activity>> keep) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (moduleTag.equals(tagOf(activity)) && !keep.contains(activity.getClass())) {
                activity.finish();
            }
        }
    }

    public void finishAllModule() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModuleFinish(EventModuleFinish event) {
        finishModule(event.getModuleTag(), new ArrayList<>());
    }

    private static String tagOf(Activity activity) {
        return activity instanceof QualerixActivity ? ((QualerixActivity) activity).moduleTag() : "";
    }
}
