/*
 * Shared constants: database schema version, tvlist version string and app version string.
 */
package org.melvetor.danmaku.util;

public class GlobalValue {
    public static final int dataBaseVerion = 4;  //有更改database结构时 增加dataBaseVersion号
    public static final String tvlistVersion = "20130805";  //在新增tvlist时更改
    public static final String kekeVersion = "1.3.1"; //有更新版本时，更新此处版本号
}
