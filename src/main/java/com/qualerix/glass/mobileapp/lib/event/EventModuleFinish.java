package com.qualerix.glass.mobileapp.lib.event;

import com.qualerix.glass.mobileapp.lib.entity.bean.BaseBean;

/**
 * Asks RKActivityManager to finish every activity of one module.
 */
public class EventModuleFinish extends BaseBean {
    private String moduleTag;

    public EventModuleFinish(String moduleTag) {
        this.moduleTag = moduleTag;
    }

    public String getModuleTag() {
        return moduleTag;
    }
}
