/*
 * Size-capped map held by Reflect; each put beyond ten entries evicts the earliest inserted one.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.LinkedHashMap;
import java.util.Map;

final class ConstructorCache extends LinkedHashMap {

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		return size() > 10;
	}

}
