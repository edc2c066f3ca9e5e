/*
 * Holds an array of Activity classes and exposes it either as the stored array or as a List view.
 * It extends BaseBean, so it inherits the JSON helpers.
 */
package com.qualerix.glass.mobileapp.lib.event;

import android.app.Activity;

import com.qualerix.glass.mobileapp.lib.entity.bean.BaseBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventActivityFinish extends BaseBean {
    private Class<? extends Activity>[] finishActivities;

    public EventActivityFinish(Class<? extends Activity>[] finishActivities) {
        this.finishActivities = finishActivities;
    }

    public List<Class<? extends Activity>> getFinishActivityList() {
        // A null array yields a new empty ArrayList. Otherwise Arrays.asList wraps the stored
        // array without copying, so writes through the list change the array and the list cannot
        // change size.
        return this.finishActivities == null ? new ArrayList() : Arrays.asList(this.finishActivities);
    }

    public Class<? extends Activity>[] getFinishActivities() {
        return this.finishActivities;
    }

    public void setFinishActivities(Class<? extends Activity>[] finishActivities) {
        this.finishActivities = finishActivities;
    }
}
