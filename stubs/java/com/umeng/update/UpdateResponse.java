// Stand-in for Umeng's update answer (com.umeng.update.UpdateResponse): never an update.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
}
