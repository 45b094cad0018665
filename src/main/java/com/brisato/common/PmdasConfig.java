/*
 * Holds one constant channel name for this build.
 */
package com.brisato.common;

public class PmdasConfig {

    //统计渠道，升级检查时发送给服务器
    public static final String STAT_CHANNEL = "google";
}
