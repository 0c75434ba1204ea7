/*
 * Enumerates the four synthesis states UNINIT, IDLE, RUNNING and STOPPING.
 */
package com.iflytek.client.speech.impl;

enum SynthState {
	UNINIT,
	IDLE,
	RUNNING,
	STOPPING;
}
