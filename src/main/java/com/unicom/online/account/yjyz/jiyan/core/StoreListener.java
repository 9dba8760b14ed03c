/*
 * Empty interface; JsonFileStore attaches its instance to each write message as msg.obj.
 */
package com.unicom.online.account.yjyz.jiyan.core;

public interface StoreListener {
}
