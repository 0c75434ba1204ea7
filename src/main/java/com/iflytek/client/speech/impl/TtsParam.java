/*
 * Holds speech synthesis settings (voice roles, effect, speed, pitch, volume, type and audio
 * stream) as plain ints, filled through a constructor or setters and read back through getters.
 */
package com.iflytek.client.speech.impl;

import android.media.AudioManager;

public class TtsParam {
	public TtsParam() {
	}
    /**
     * Stores speed and pitch exactly as passed, unlike setSpeed and setPitch, which rescale;
     * volume and ttsType stay 0.
     */
    public TtsParam(int roleCn, int roleEn, int effect, int speed, int pitch, int streamType) {
        this.roleCn = roleCn;
        this.roleEn = roleEn;
        this.effect = effect;
        this.speed = speed;
        this.pitch = pitch;
        this.streamType = streamType;
    }

    private int roleCn = 0;
    private int roleEn = 0;
    private int effect = 0;
    private int speed = 0;
    private int pitch = 0;
    private int volume = 0;
    private int ttsType = 0;
    /**
     * The default only survives the no-argument constructor, since the other constructor
     * overwrites it.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    
    public int getEffect() {
        return effect;
    }
	public int getPitch() {
        return pitch;
    }
    public int getRoleCn() {
        return roleCn;
    }

    public int getRoleEn() {
        return roleEn;
    }
    public int getSpeed() {
        return speed;
    }
    
    public int getStreamType() {
        return streamType;
    }
    public int getTtsType() {
        return ttsType;
    }

    public int getVolume() {
        return volume;
    }
    
    public void setEffect(int effect) {
        this.effect = effect;
    }
    
    public void setPitch(int pitch) {
        // Rescales the input linearly: 0 gives -32768, 50 gives -18, 100 gives 32732, so getPitch
        // returns the scaled value.
        this.pitch = pitch*655-32768;
    }
    
    public void setRoleCn(int roleCn) {
        this.roleCn = roleCn;
    }

    public void setRoleEn(int roleEn) {
        this.roleEn = roleEn;
    }

    public void setSpeed(int speed) {
        // Uses the same scaling as setPitch, so an input of 100 yields 32732.
        this.speed = speed*655-32768;
    }
    
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
    
    public void setTtsType(int ttsType) {
        this.ttsType = ttsType;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }



}
