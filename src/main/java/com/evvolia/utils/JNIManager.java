/*
 * Static bridge between Java and the game's native code. The send overloads wrap a message code,
 * with optional ints or strings, in a Message for AppActivity.Instance.sendHandler. The native
 * declarations are the entry points Java uses to hand results to native code.
 */
package com.evvolia.utils;

import android.os.Bundle;
import android.os.Message;

import com.evvolia.plugins.R;

import org.cocos2dx.cpp.AppActivity;

public class JNIManager {

    /**
     * Posts the message code alone. AppActivity.Instance must be set before any send overload is
     * called, or the call throws.
     */
    public static void send(int what)
    {
        AppActivity.Instance.sendHandler.sendEmptyMessage(what);
    }

    /**
     * The Bundle keys "int0" and "int1", like "str0" to "str2" below, are the contract with the
     * handler, which must read the same keys.
     */
    public static void send(int what, int _int0, int _int1)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("int0", _int0);
        bundle.putInt("int1", _int1);

        Message msg = new Message();
        msg.setData(bundle);
        msg.what = what;

        AppActivity.Instance.sendHandler.sendMessage(msg);
    }

    public static void send(int what,String str)
    {
        Bundle bundle = new Bundle();
        bundle.putString("str0", str);

        Message msg = new Message();
        msg.setData(bundle);
        msg.what = what;

        AppActivity.Instance.sendHandler.sendMessage(msg);
    }

    public static void send(int what,String str0, String str1, String str2)
    {
        Bundle bundle = new Bundle();
        bundle.putString("str0", str0);
        bundle.putString("str1", str1);
        bundle.putString("str2", str2);

        Message msg = new Message();
        msg.setData(bundle);
        msg.what = what;

        AppActivity.Instance.sendHandler.sendMessage(msg);
    }

    /**
     * Reads app_name through com.evvolia.plugins.R.
     */
    public static String getAppName()
    {
        // All three R classes in this document carry the same app_name value, so using
        // com.evvolia.plugins.R does not change which string is read.
        return AppActivity.Instance.getString(R.string.app_name);
    }
    //region===========네이티브 함수======================================================================================================
    public static native void gameStart( byte[] data );
    public static native void receiveData( int status );
    public static native void receiveDataII( int status, int param0, int param1 );
    public static native void receiveDataString( int status, String str );
    public static native int getNetworkVersion();
    public static native int getMode();
    public static native int getMapLevel();
    public static native int getMaxBomb();
    public static native void callbackAchievement( int type );
    public static native String getStr( String str );
    //endregion===========네이티브 함수======================================================================================================
}
