package com.qualerix.glass.mobileapp.account.bean;

import com.qualerix.glass.mobileapp.lib.entity.bean.BaseBean;

/**
 * What the verification-code screen caches as JSON under a phone number: when a code was last
 * asked for or checked, the code the user entered, and the server's answer to that check.
 */
public class ScodeBean extends BaseBean {
    private long lastTimeMillis;
    private String oldScode;
    private String lastCheckScode;

    public ScodeBean(long lastTimeMillis, String oldScode, String lastCheckScode) {
        this.lastTimeMillis = lastTimeMillis;
        this.oldScode = oldScode;
        this.lastCheckScode = lastCheckScode;
    }

    public long getLastTimeMillis() {
        return lastTimeMillis;
    }

    public String getOldScode() {
        return oldScode;
    }

    public String getLastCheckScode() {
        return lastCheckScode;
    }
}
