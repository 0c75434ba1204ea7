/*
 * States of AitalkRecognizer. Its changeStatus method decides which moves between them are
 * allowed.
 */
package com.iflytek.business.speech.aitalk.impl;

enum RecognizerStatus {
	Uninit,
	Initiating,
	Idle,
	Runing;
}
