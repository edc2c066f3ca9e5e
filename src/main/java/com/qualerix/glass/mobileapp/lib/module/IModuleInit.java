package com.qualerix.glass.mobileapp.lib.module;

import android.app.Application;

/**
 * A module listed in assets/modules.properties; QualerixApplication creates it with its no-arg
 * constructor at start and calls moduleInit once.
 */
public interface IModuleInit {
    void moduleInit(Application application);
}
