package com.brivitec.brivitec.network;

/**
 * 请求结束时在主线程回调；请求失败时 result.retObj 为 null
 */
public interface ITaskFinishListener {
	void onTaskFinished(TaskResult result);
}
