/*
 * Recognition session states; RecognizeTask moves Idle to BeginRecord to Recording, or back to
 * Idle.
 */
package com.iflytek.client.speech.impl;

enum RecognizerState {
	Idle,
	BeginRecord,
	Recording,
	EndRecord,
	WaitResult;
}
