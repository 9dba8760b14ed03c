/*
 * Single-method contract that maps an input object to a result object.
 */
package com.unicom.online.account.yjyz.jiyan.core;

public interface Transformer {
	
	public abstract Object transform(Object obj);

}
