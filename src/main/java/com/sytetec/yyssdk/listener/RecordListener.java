package com.sytetec.yyssdk.listener;

/**
 * 录音
 */
public interface RecordListener {
}
