package com.qualerix.glass.mobileapp.account;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qualerix.account.AccountServer;
import com.qualerix.glass.mobileapp.QualerixApplication;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glass.mobileapp.lib.event.EventUserLogin;
import com.qualerix.glass.mobileapp.lib.module.IModuleInit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The account module (assets/modules.properties). It keeps who is signed in and opens the login
 * screen when Home asks for a user (EventUserLogin) while the glasses need one.
 */
public class AccountModule implements IModuleInit {
    private static final String KEY_USER = "account_user";

    @Override
    public void moduleInit(Application application) {
        // EventBus keeps its subscribers for the whole process: one receiver is enough.
        if (!EventBus.getDefault().hasSubscriberForEvent(EventUserLogin.class)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(EventUserLogin event) {
        if (QualerixApplication.getInstance().isNeedLogin()
                && TextUtils.isEmpty(DefaultSPHelper.getInstance().getString(KEY_USER))) {
            ARouter.getInstance().build("/account/login").navigation();
        }
    }

    /**
     * Signs in with the account server and keeps the user; false when the server refuses.
     */
    public static boolean signIn(String phoneNum, String pwd) {
        if (!AccountServer.getInstance().login(phoneNum, pwd)) {
            return false;
        }
        DefaultSPHelper.getInstance().put(KEY_USER, phoneNum);
        return true;
    }

    /**
     * Settings' logout: forgets the user and opens the login screen.
     */
    public static void logout() {
        DefaultSPHelper.getInstance().remove(KEY_USER);
        ARouter.getInstance().build("/account/login").navigation();
    }
}
