/*
 * Holds the single ParamsBuilder shared by all tasks, created when this class is first used.
 */
package com.unicom.online.account.yjyz.jiyan.core;

final class ParamsHolder {
    static final ParamsBuilder instance = new ParamsBuilder();
}
