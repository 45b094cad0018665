/*
 * Holds one process-wide static flag that any code in the app can read or set.
 */
package com.brisato.common;

public class BaseAdWrapper {

    //下次进入应用时为首次进入（升级安装后置为true）
    public static boolean isFirstEnter = false;
}
