package com.qualerix.glass.mobileapp.lib.event;

import com.qualerix.glass.mobileapp.lib.entity.bean.BaseBean;

/**
 * Posted when a device is bound (true) or unbound (false).
 */
public class EventDeviceBind extends BaseBean {
    private boolean bind;

    public EventDeviceBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isBind() {
        return bind;
    }
}
