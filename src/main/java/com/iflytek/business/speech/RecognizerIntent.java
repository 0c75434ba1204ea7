package com.iflytek.business.speech;

/**
 * 语音识别Intent参数常量
 * 
 */
public class RecognizerIntent {
	// 语音识别引擎参数
	/** 语音识别引擎选择 */
	public static final String EXT_ENGINE_TYPE = "engine_type";
	/** 单纯webapi语音识别引擎 */
	public static final int ENGINE_WEB = 1 << 4;
	/** 单纯本地语音识别引擎 */
	public static final int ENGINE_LOCAL = 1 << 0;
	/** 单纯本地语音识别3.0引擎 */
	public static final int ENGINE_LOCAL_AITALK3 = 3;
	/** 单纯本地语音识别4.0引擎 */
	public static final int ENGINE_LOCAL_AITALK4 = 1 << 2;
	/** 唤醒预识别引擎 */
	public static final int ENGINE_WAKE = 1 << 8;

	/** 本地语音识别aitalk版本选择，3.0还是4.0 */
	public static final String EXT_AITALK_TYPE = "aitalk_type";

	// 编译本地语法参数定义
	/** 本地语音识别场景 */
	public static final String EXT_LOCAL_SCENE = "local_scene";
	/** 本地语音识别词典名称 */
	public static final String EXT_LOCAL_LEXICON_NAME = "local_lexicon_name";
	/** 本地语音识别词条 */
	public static final String EXT_LOCAL_LEXICON_ITEM = "local_lexicon_item";

	// 编译webapi语法参数定义
	/** webapi场景 */
	public static final String EXT_WEB_SCENE = "web_scene";
	/** 语法文件 */
	public static final String EXT_WEB_GRAMMAR = "web_grammar";
	
	// 语音识别结果参数
	/** 语音识别结果串 */
	public static final String EXT_RESULT = "result";
	
	// 语音端点检测参数定义
	/** 前端点 */
	public static final String EXT_VAD_FRONT_TIME = "vad_front_time";
	/** 后端点 */
	public static final String EXT_VAD_END_TIME = "vad_end_time";
}
