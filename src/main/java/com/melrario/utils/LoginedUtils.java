package com.melrario.utils;

import android.content.Context;

import com.melrario.amapp.entity.LoginUserInfo;

public class LoginedUtils {

    private static LoginUserInfo userinfo=new LoginUserInfo();//定义当前用户信息

    /**
     * Each call refills the single shared instance from preferences, overwriting whatever
     * setUserinfo stored; all callers get that same object.
     */
    public static LoginUserInfo getUserinfo(Context context) {
        userinfo.setFullname(PreferenceHelper.readString(context, "amapp_preference", "am_fullname"));
        userinfo.setUserid(PreferenceHelper.readInt(context, "amapp_preference", "am_userid"));
        userinfo.setAccount(PreferenceHelper.readString(context, "amapp_preference", "am_account"));
        return userinfo;
    }

    public static void setUserinfo(LoginUserInfo userinfo) {
        LoginedUtils.userinfo = userinfo;
    }
}
