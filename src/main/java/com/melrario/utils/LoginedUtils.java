/*
 * Keeps one shared LoginUserInfo and refills it on every getUserinfo call from the settings
 * preferences file.
 */
package com.melrario.utils;

import android.content.Context;

import com.melrario.amapp.entity.LoginUserInfo;
import com.melrario.common.AMConstant;

public class LoginedUtils {

    private static LoginUserInfo userinfo=new LoginUserInfo();//定义当前用户信息

    /**
     * Overwrites the shared object in place and returns it, so every caller holds the same
     * instance with the latest stored name, id and account.
     */
    public static LoginUserInfo getUserinfo(Context context) {
        userinfo.setFullname(PreferenceHelper.readString(context, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_FULLNAME));
        userinfo.setUserid(PreferenceHelper.readInt(context, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID));
        userinfo.setAccount(PreferenceHelper.readString(context, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT));
        return userinfo;
    }

    /**
     * The object set here has its fields overwritten by the next getUserinfo call.
     */
    public static void setUserinfo(LoginUserInfo userinfo) {
        LoginedUtils.userinfo = userinfo;
    }
}
