/*
 * Declares a store of string values by name: save, clear one, dump all.
 */
package com.sytetec.yyssdk.common;

import java.util.Map;

public interface IStatEnv {
	public void clear(String name);

	public Map<String, String> dump();

	public void save(String name, String value);
}
