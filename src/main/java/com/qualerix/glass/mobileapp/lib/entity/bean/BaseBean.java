/*
 * Serializes a bean's own fields to JSON with Gson and is the base for data and event classes;
 * toString also logs that JSON under the class name and identity hash.
 */
package com.qualerix.glass.mobileapp.lib.entity.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

public class BaseBean {
    public BaseBean() {
    }

    @Override
    public String toString() {
        String str = new Gson().toJson(this);
        Logger.d(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + str);
        return str;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String toJson(double version) {
        // Gson's version filter only drops fields marked with @Since or @Until; unmarked fields
        // are always written.
        return new GsonBuilder().setVersion(version).create().toJson(this);
    }
}
