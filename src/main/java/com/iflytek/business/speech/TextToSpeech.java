/*
 * Shared constants for local and online speech synthesis: engine type codes, parameter key
 * strings, default parameter values, and generic status and size limits. Nothing is computed here;
 * callers look values up by name.
 */
package com.iflytek.business.speech;

/**
 * @ClassName: TextToSpeech
 * @Description: 本地和在线语音合成引擎通用交互参数
 * 
 */
public class TextToSpeech {
    /**
     * 本地合成引擎 引擎
     */
    public static final int TTS_TYPE_LOCAL = 0;
    /**
     * 在线合成引擎 引擎
     */
    public static final int TTS_TYPE_WEB = 1;
    /**
     * 中文合成发音人参数
     */
    public static final String KEY_PARAM_ROLE_CN = "role_cn";
    /**
     * 英文合成发音人参数
     */
    public static final String KEY_PARAM_ROLE_EN = "role_en";
    /**
     * 合成语速 范围0～100,默认为50<br/>
     */
    public static final String KEY_PARAM_SPEED = "speed";

    /**
     * 合成特效
     */
    public static final String KEY_PARAM_EFFECT = "effect";

    /**
     * 合成音调 范围为0-100,默认为50<br/>
     */
    public static final String KEY_PARAM_PITCH = "pitch";
    /**
     * 声音流类型
     */
    public static final String KEY_PARAM_STREAM = "stream";
    
    /**
     * Parameter key for the engine type. The TTS_TYPE_ values above are the int codes defined for
     * it.
     */
    public static final String KEY_PARAM_TTS_TYPE = "type";
    public static final int DEFAULT_ROLE_CN    = 3;
    public static final int DEFAULT_ROLE_EN     = 20;
    public static final int DEFAULT_EFFECT      = 0;
    /**
     * 50 is the midpoint of the 0 to 100 range documented for speed and pitch.
     */
    public static final int DEFAULT_SPEED        = 50;
    public static final int DEFAULT_TONE          = 50;
    public static final int DEFAULT_NORMAL       = 50;
    public static final int DEFAULT_STREAM       = 3;

    public static final int PERCENT = 100;

    /**
     * Generic result codes: -1 for failure and 0 for success.
     */
    public static final int ERROR = -1;

    public static final int SUCCESS = 0;

    /**
     * 32768 is 2^15, the count of values from 0 to 32767 in a signed 16-bit integer. 65535 is 2^16
     * - 1, the largest unsigned 16-bit value.
     */
    public static final int INT_16_MAX_POSITIVE_SIZE = 32768;
    public static final int INT_16_MAX_SIZE = 65535;
}
