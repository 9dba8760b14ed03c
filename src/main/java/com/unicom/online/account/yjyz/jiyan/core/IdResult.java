package com.unicom.online.account.yjyz.jiyan.core;

/**
 * The ids one IdProvider found; a missing id is null.
 */
final class IdResult {
    String oaid;
    String vaid;
    String aaid;
    String udid;
    /**
     * DeviceProbe reads this provider's ids only when this is true.
     */
    boolean available;
}
