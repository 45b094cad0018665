/*
 * Holds the address of the update server and the path of its update-check request.
 */
package com.brisato.common;

public class Global {

    //升级服务器
    public static final String AD_CONFIG_HOST = "http://update-server.example:33365";
    //升级检查接口
    public static final String NET_API_UPDATE = "/api/update";
}
