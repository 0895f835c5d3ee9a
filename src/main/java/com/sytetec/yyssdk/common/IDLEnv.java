/*
 * Declares storage keyed by a path string, holding a map of Integer to Long values and one content
 * length.
 */
package com.sytetec.yyssdk.common;

import java.util.Map;

public interface IDLEnv {
	public void delete(String path);

	public Map<Integer, Long> query(String path);

	public void save(String path, Map<Integer, Long> mMap);

	public void saveContentLen(String path, long contentLen);

	public void update(String path, Map<Integer, Long> mMap);
}
