/*
 * Integer device-type codes for ad loading; CkHW sends PHONE.
 */
package com.valnetec.lib;

public interface DeviceType {
    /**
     * 手机
     */
    int PHONE = 4;
    
    /**
     * 平板
     */
    int TABLET = 5;
    
    /**
     * 盒子
     */
    int BOX = 7;
}
