/*
 * Callback that receives each text message through onMessage.
 */
package com.dorvinex.common.controller;

public interface LogListener {
	void onMessage(String text);
}
