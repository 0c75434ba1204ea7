/*
 * Text-to-speech front end that takes text plus optional key/value parameters, queues it to a
 * background speak thread and plays the synthesized PCM through an audio player. The speak thread
 * is expected to call startAisoundSpeak or startMscSpeak for each queued text. Each of those moves
 * the shared state from IDLE to RUNNING and back to IDLE. stopPlayback interrupts a run by
 * switching RUNNING to STOPPING, which makes later PCM output be dropped and suppresses the
 * completion callback. A single instance, created on the first getInstance call, owns both
 * engines, the player and the shared TtsParam.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.msc.impl.MscConfig;
import com.iflytek.business.speech.msc.impl.TtsMscEngine;
import com.iflytek.business.speech.tts.impl.AisoundEngine;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;
import com.iflytek.client.player.IflyAudioPlayer;
import com.iflytek.client.speech.interfaces.ISpeechSynthesizer;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeechSynthesizer implements IAisoundListener,ISpeechSynthesizer
{
  /**
   * Created by the first getInstance call; later calls return it and ignore their Context
   * argument.
   */
  private  static SpeechSynthesizer instance=null;

  private AisoundEngine aisoundEngine;
  private TtsMscEngine mscEngine;

  private IflyAudioPlayer audioPlayer=null;

  private Context context=null;

  //播放线程，实现异步播放
  private SpeakThread speakThread=null;

  private ITtsListener callback = null;

  TtsParam ttsParam=null;

  /**
   * Starts UNINIT and becomes IDLE only when initAisound gets 0 from the offline engine, so a
   * failed init leaves it UNINIT and speak or stop will retry the init.
   */
  private SynthState state = SynthState.UNINIT;

  /**
   * Held by isSpeaking, onOutPutCallBack, stopSpeak and destory while they read or change state or
   * the player.
   */
  private final Object stateLock = new Object();

  /**
   * Evaluates to 2,097,152 bytes (2 MiB).
   */
  protected static final int MSC_MAX_BUFFER = 2*1024 * 1024;

  private SpeechSynthesizer(Context context)
  {
    this.context=context;

    // The speak thread is started before the engines exist and receives this instance, so it can
    // run the start*Speak methods for queued text.
    speakThread=new SpeakThread(this);
    speakThread.setPriority(Thread.MAX_PRIORITY/2);
    speakThread.start();  //启动线程
    
    aisoundEngine = new AisoundEngine(context,this);
    mscEngine = new TtsMscEngine();

    initAisound();
  }

  public static SpeechSynthesizer getInstance(Context ctx)
  {
    if(instance==null)
      instance=new SpeechSynthesizer(ctx);
    return instance;
  }

	/**
	 * Only releases when an init has succeeded, so calling it twice releases once; the instance
	 * stays and can be re-initialised by a later speak.
	 */
	public void destory() {
		synchronized (stateLock) {
			if (state != SynthState.UNINIT) {
				releaseResources();
			}
		}
	}


	/**
	 * 初始化离线合成引擎
	 */
  public int initAisound()
  {
	Logging.d("SPEECH_SpeechSynthesizer","init tts");
    int ret=aisoundEngine.init();

    if(ret==0)
    {
      state=SynthState.IDLE;
    }
    
    return ret;
  }

  /**
   * 初始化在线合成引擎
   */
  public void initMscTts(String filePath,int streamType,MscConfig mscConfig,AppConfig appConfig)
  {
	  mscEngine.initTts(filePath,streamType,mscConfig,appConfig);
  }
  
  /**
   * @return	true 正在播放		false	未播放
  */
	@Override
	public boolean isSpeaking(ITtsListener callback) {
		Logging.d("SPEECH_SpeechSynthesizer","ISpeechSynthesizer | isSpeaking");
    	boolean isTtsPlay = false;
		synchronized (stateLock) {
			if (state == SynthState.RUNNING) {
				Logging.d("SPEECH_SpeechSynthesizer","isTtsSpeaking | true");
				isTtsPlay = true;
			} else {
				Logging.d("SPEECH_SpeechSynthesizer","isTtsSpeaking | false");
			}
		}
		return isTtsPlay;
	}

	@Override
	public void onOutPutCallBack(int nSize, byte[] pcmData) {
		synchronized (stateLock) {
			if (audioPlayer != null && state == SynthState.RUNNING) {
				audioPlayer.play(nSize, pcmData);
			}
		}
	}
  
  /**
   * 携带参数播放
 * @param params   
 * 			params.length:数组长度为偶数。
 *          params的值：[param_key param_value]
 *          param_key参考如下值：
 *          role_cn、role_en、effect、speed、pitch、stream、type
 *          stream 设置播放器类型：int类型，默认 3
 */
  @Override
  public void speak(String text, String[] params, ITtsListener callback)
  {
	  Logging.d("SPEECH_SpeechSynthesizer","ISpeechSynthesizer | speak");
      // Null or empty text is ignored without any callback.
      if (text == null || text.length() == 0){
    	  Logging.d("SPEECH_SpeechSynthesizer","ISpeechSynthesizer | speak text length=0");
    	  return;
      }
      if (state == SynthState.UNINIT) {
          initAisound();
      }
      try
      {			
        // Defaults are reset on every call, so parameters from an earlier speak never carry over;
        // only those passed now override them.
        setDefaultParams();

        if (params != null && params.length > 0) {
        	applyParamList(new ArrayList(Arrays.asList(params)));
        }
        SpeakThread thread = speakThread;
        // 正在播放时先打断当前播放，再把新文本放入队列
        if (thread.synthesizer.state == SynthState.RUNNING) {
        	thread.synthesizer.stopPlayback(thread.synthesizer.callback);
        	thread.synthesizer.callback = null;
        }
        thread.listener = callback;
        thread.textQueue.add(text);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

  }

  /**
   * Runs one offline synthesis, blocking while the engine delivers PCM through onOutPutCallBack.
   * Returns the engine result, or 0 if an exception was thrown before it returned.
   */
  final int startAisoundSpeak(String text,ITtsListener callback)
  {
    int ret=0;
    try {
    	state = SynthState.RUNNING;
    	this.callback = callback;
    	if (this.callback != null) {
			try {
				this.callback.onPlayBeginCallBack();
			} 	catch (Exception e) {
				e.printStackTrace();
			}
		}
    	if (ttsParam == null) {
    		setDefaultParams();
    	}
    	ensureAudioPlayer(ttsParam.getStreamType());
		ret =  aisoundEngine.speak(text,ttsParam.getRoleCn(),ttsParam.getRoleEn(),ttsParam.getEffect(),ttsParam.getSpeed(),ttsParam.getPitch());
		try{
	        Thread.sleep(200);  //waiting for player
		}catch (Exception e) {
			e.printStackTrace();
		}
    } catch (Exception e) {
		e.printStackTrace();
	}finally{
		// If stopPlayback ran meanwhile, state is STOPPING, so the listener gets only the
		// interrupt and no completion callback.
		if (state == SynthState.RUNNING) 
		{
			if (this.callback != null) 
			{
				try {
					this.callback.onPlayCompletedCallBack(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (audioPlayer!=null) {
      	  audioPlayer.stop();
		}
		// Set unconditionally, which also clears STOPPING and readies the next queued text.
		state = SynthState.IDLE;
		Logging.d("SPEECH_SpeechSynthesizer","tts status = " + state);
	}
    return ret;
  }

  /**
   * Overwrites every field of the shared TtsParam, creating it if needed.
   */
  private void setDefaultParams() {
	  if (ttsParam == null) {
		  ttsParam = new TtsParam();
	  }
	  ttsParam.setSpeed(50);
	  ttsParam.setEffect(0);
	  ttsParam.setPitch(50);
	  ttsParam.setRoleCn(3);
	  ttsParam.setRoleEn(20);
	  ttsParam.setStreamType(3);
	  ttsParam.setTtsType(0);
  }
  /**
   * Reuses the player unless the requested stream type differs; then it is released and rebuilt,
   * e.g. a "stream" param of 5 after 3 gives a new player.
   */
  private void ensureAudioPlayer(int streamType) {
      if (audioPlayer == null) {
      	audioPlayer = new IflyAudioPlayer(streamType);
      }else{
      	if (streamType != audioPlayer.getStreamType()) {
      		audioPlayer.release();
      		audioPlayer = null;
      		audioPlayer = new IflyAudioPlayer(streamType);
          }
      }
  }
  
	/**
	 * Reads the list as key/value pairs; the loop bound size-1 drops an unpaired trailing key,
	 * e.g. ["speed","80","pitch"] sets speed 80 and ignores "pitch". Unknown keys are skipped.
	 */
	private void applyParamList(ArrayList params) {	
		if (params == null || params.isEmpty()) {
			Logging.d("SPEECH_SpeechSynthesizer","param list is empty or null");
			return;
		}
		if (ttsParam == null) {
			ttsParam = new TtsParam();
		}
		try {
			for (int i = 0; i < params.size() - 1; i+=2) {
				String param_key = (String) params.get(i);
				int param_value = Integer.parseInt((String) params.get(i+1));
				if (param_key != null) {
					if (param_key.equals("role_cn")) {
						ttsParam.setRoleCn(param_value);
					}else if (param_key.equals("role_en")) {
						ttsParam.setRoleEn(param_value);
					}else if(param_key.equals("effect")) {
						ttsParam.setEffect(param_value);
					}else if(param_key.equals("speed")) {
						ttsParam.setSpeed(param_value);
					}else if(param_key.equals("pitch")) {
						ttsParam.setPitch(param_value);
					}else if(param_key.equals("stream")) {
						ttsParam.setStreamType(param_value);
					}else if(param_key.equals("type")) {
						ttsParam.setTtsType(param_value);
					}
				}
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
			setDefaultParams();
		}catch (NullPointerException e) {
			e.printStackTrace();
			setDefaultParams();
		}
	}
  
  /**
   * Online path: synthesis fills the chunks list through MscBufferCallback, then the list is
   * played in order; the begin callback fires only after mscEngine.speak returns.
   */
  final int startMscSpeak(String text,ITtsListener callback)
  {
    int ret=0;
    List<byte[]> chunks = new ArrayList<byte[]>();
    try {
    	state = SynthState.RUNNING;
    	this.callback = callback;
    	if (ttsParam == null) {
    		setDefaultParams();
    	}
    	ensureAudioPlayer(ttsParam.getStreamType());
    	MscBufferCallback mhandler = new MscBufferCallback(this,chunks);
        ret = mscEngine.speak(text,mhandler,1);      
    	if (this.callback != null) {
			try {
				this.callback.onPlayBeginCallBack();
			} 	catch (Exception e) {
				e.printStackTrace();
			}
		}
    	byte[] data;
    	// Stops feeding the player as soon as state leaves RUNNING.
    	while (chunks.size() > 0 && (SynthState.RUNNING == state)) {
			data = chunks.remove(0);
			onOutPutCallBack(data.length, data);
			Logging.d("SPEECH_SpeechSynthesizer","startMscSpeak out put buffer=" + data.length);
		}
    	//clean buffer
    	while (chunks.size() > 0) {
			data = chunks.remove(0);
			Logging.d("SPEECH_SpeechSynthesizer","startMscSpeak clean buffer=" + data.length);
		}
        try{
	        Thread.sleep(200);  //waiting for player
		}catch (Exception e) {
			e.printStackTrace();
		}
		
    } catch (Exception e) {
		e.printStackTrace();
	}finally{
		Logging.d("SPEECH_SpeechSynthesizer","startMscSpeak end status = " + state);
		if (state == SynthState.RUNNING) {
			if (this.callback != null) {
				try {
					this.callback.onPlayCompletedCallBack(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (audioPlayer!=null) {
      	  audioPlayer.stop();
		}
		state = SynthState.IDLE;
	}
    return ret;
  }
  /**
   * 停止播放
   */
  @Override
  public int stopSpeak(ITtsListener callback)
  {
	  
	  Logging.d("SPEECH_SpeechSynthesizer","ISpeechSynthesizer | stopSpeak current time = " + System.currentTimeMillis());
      int ret = 0;
      synchronized (stateLock) 
      {
    	  // Stopping is allowed when either side has no listener or both wrap the same binder; a
    	  // different caller gets -1 and playback continues.
    	  if (this.callback == null || callback == null || this.callback.asBinder() == callback.asBinder()){
    		  ret = stopPlayback(callback);
    	  } else {
    		  Logging.e("SPEECH_SpeechSynthesizer"," stopSpeak " + this.callback +  " != " + callback);
    		  ret = -1;
    	  }
      }
	  return ret;
	  
  }
  /**
   * Does nothing unless RUNNING. Stops player, speak thread and both engines, then notifies the
   * given callback; only the offline engine's stop result is kept, and any non-zero value becomes
   * -1.
   */
  private int stopPlayback(ITtsListener callback) {
	if (state == SynthState.UNINIT) {
		initAisound();
	}
    Logging.d("SPEECH_SpeechSynthesizer","tts status = " + state);
	int ret = 0;
    if(state==SynthState.RUNNING)
    {
    		try {
    			// Set before the engines are stopped so onOutPutCallBack and the start*Speak loops
    			// and finally blocks already see a non-RUNNING state.
    			state = SynthState.STOPPING;
    			Logging.d("SPEECH_SpeechSynthesizer","ttsStop current time = " + System.currentTimeMillis());
				if (this.audioPlayer != null) {
					this.audioPlayer.stop();
				}
				if (speakThread != null) {
					speakThread.stopSpeaking();
				}
				ret = aisoundEngine.stop();
				mscEngine.stop();
				// stop 之后立刻通知中断回调
				if (callback != null) {
					try {
						callback.onInterruptedCallback();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
    		} catch (Exception e) {
				e.printStackTrace();
			}
    }
    if (ret != 0) {
    	ret = -1;
	}
	return ret;
  }
  /**
   * 释放合成引擎
   */
  private  int releaseResources(){
		try {
			stopPlayback(this.callback);
			aisoundEngine.destory();
			mscEngine.destory();
			if (audioPlayer != null) {
				audioPlayer.release();
				audioPlayer = null;
			}
			state = SynthState.UNINIT;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return 0;
	}

}
