/*
 * Wraps one Android MediaPlayer behind a lazily created static instance, with player calls
 * serialized on a single lock object. A caller loads audio through one of the setDataSource
 * variants, which reset the player, prepare it and then set initialized, and then drives playback
 * with start, pause, stop and release. Exceptions during loading are swallowed and only leave
 * initialized false, so isInitialized is the only sign that a load worked. release frees the
 * native player and clears the static instance, so the next getInstance builds a fresh wrapper.
 */
package com.iflytek.client.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.iflytek.util.log.Logging;

import java.io.IOException;

/**
 * iFly 封装的 MediaPlayer
 */
public class IflyMediaPlayer {
	/**
	 * Guards mediaPlayer and the shared instance across threads; isInitialized and
	 * setOnTtsMediaListener read or write fields without taking it.
	 */
	private Object lock = new Object();
	private MediaPlayer mediaPlayer;
	/**
	 * True only after a source was set and preparation succeeded or was started; cleared by a
	 * failed load and by stop.
	 */
	boolean initialized = false;

	private static IflyMediaPlayer instance = null;
	private static Context appContext = null;
	IflyMediaPlayer.OnTtsMediaListener ttsMediaListener;
	
	/**
	 * Built once per wrapper with the wrapper passed in, then reattached to the player after each
	 * successful load.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);  
	private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
	private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
	
	private IflyMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}
	
	/**
	 * 创建 IflyMediaPlayer 对象
	 * @param context
	 */
	public static void creatMediaPlayer(Context context) {
		// Only the first call stores the context; if getInstance created the instance earlier,
		// appContext stays null.
		if(instance == null) {
			instance = new IflyMediaPlayer();
			appContext = context;
		}
	}

	/**
	 * 获取 IflyMediaPlayer 对象
	 */
	public static IflyMediaPlayer getInstance() {
		if(instance == null) {
			instance = new IflyMediaPlayer();
		}
		
		return instance;
	}
	
	/**
	 * 设置是否循环播放
	 * @param looping <br>ture - 循环播放 false - 不循环播放
	 */
	public void setLooping(boolean looping){
		synchronized (lock) {
			if(instance != null) {
				try {
					mediaPlayer.setLooping(looping);
				} catch(Exception e) {
					Logging.d("IflyMediaPlayer", "setLooping error");
					// Any failure tears down the whole player and clears the singleton.
					this.release();
				}
			}
		}
	}
	
	/**
	 * 设置文件路径
	 * @param path 文件路径
	 */
	public void setDataSource(String path){
		synchronized (lock) {
			try {				
				// reset returns the player to idle whatever state it was in, so a new source can
				// be set; removing the prepared listener keeps an earlier async load from
				// reporting.
				mediaPlayer.reset();
				mediaPlayer.setOnPreparedListener(null);
				if(path.startsWith("content://") || path.startsWith("android.resource://")){
					mediaPlayer.setDataSource(appContext, Uri.parse(path));
				}else{
					mediaPlayer.setDataSource(path);
				}
				
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Synchronous prepare blocks while holding the lock, so other calls on this
				// wrapper wait until loading ends.
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On failure the completion and error listeners are not reattached for this
				// source.
				this.initialized = false;
				return;
			} catch (Exception e) {
				this.initialized = false;
				return;
			}
			
			mediaPlayer.setOnCompletionListener(completionListener);
			
	        mediaPlayer.setOnErrorListener(errorListener);  
			
			this.initialized = true;
		}
	}
	
	/**
	 * 设置资源文件
	 * @param fd 资源文件
	 */
	public void setDataSource(AssetFileDescriptor fd) {
		synchronized (lock) {
			try {				
				mediaPlayer.reset();
				mediaPlayer.setOnPreparedListener(null);
				// Offset and length restrict playback to that slice of the underlying asset file.
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				this.initialized = false;
				return;
			} catch (Exception e) {
				e.printStackTrace();
				this.initialized = false;
				return;
			}
			
			mediaPlayer.setOnCompletionListener(completionListener);
			
			mediaPlayer.setOnErrorListener(errorListener);  
	        
			this.initialized = true;
		}
	}
	
	/**
	 * 设置文件路径
	 * @param path 文件路径
	 */
	public void setDataSourceAsync(String path){
		synchronized (lock) {
			try {				
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				// Set before prepareAsync so the end of loading is delivered; initialized becomes
				// true before preparation has actually finished.
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				this.initialized = false;
				return;
			} catch (Exception e) {
				this.initialized = false;
				return;
			}	
			
			mediaPlayer.setOnCompletionListener(completionListener);
			
			mediaPlayer.setOnErrorListener(errorListener);  
	        
			this.initialized = true;
		}
	}
	
	/**
	 * 获取播放状态，是否正在播放
	 * @return ture - 正在播放 false - 播放结束或未播放
	 */
	public boolean isPlaying() {
		synchronized (lock) {
		
			try {
				// A null instance means release has already run, so the freed player is not
				// touched.
				if(instance == null) {
					return false;
				}
				return mediaPlayer.isPlaying();				
			} catch(Exception e) {
				Logging.d("IflyMediaPlayer", "stop error");
			}
			return false;
		}
	}
	
	/**
	 * 是否完成初始化
	 * @return true - 初始化完成 false - 未初始化
	 */
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * 设置播放监听器
	 * @param ttsMediaListener 播放监听器
	 */
	public void setOnTtsMediaListener(IflyMediaPlayer.OnTtsMediaListener ttsMediaListener) {
		this.ttsMediaListener = ttsMediaListener;
	}
	
	/**
	 * 开始播放
	 */
	public void start() {
		synchronized (lock) {
			
			try {
				if(instance != null) {
					mediaPlayer.start();
				}	
			} catch(Exception e) {
				Logging.d("IflyMediaPlayer", "start error");
				// A start on a player that did not prepare throws, which releases everything.
				this.release();
			}	
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		Logging.d("IflyMediaPlayer", "---------------->> stop()");
		
		synchronized (lock) {	
			
			if(instance != null) {
				try {
					mediaPlayer.stop();				
				} catch(Exception e) {
					Logging.d("IflyMediaPlayer", "stop error");
				}	
				// Cleared even when stop throws, so a new setDataSource is needed before playing
				// again.
				this.initialized = false;
			}
		}
	}
	
	/**
	 * 暂停播放
	 */
	public void pause() {
		synchronized (lock) {	
			
			try {
				// Checking isPlaying first means an idle or stopped player is never paused.
				if(instance != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch(Exception e) {
				Logging.d("IflyMediaPlayer", "stop error");
			}	
		}
	}

	/**
	 * 释放 mediaplayer 资源
	 */	
	public void release() {
		Logging.d("IflyMediaPlayer", "---------------->> release()");
		
		synchronized (lock) {	
			
			// Only the current singleton releases, so repeated calls or stale references do
			// nothing; stop runs first, while the player is still usable.
			if(instance == this) {
				try {
					this.stop();			
					mediaPlayer.release();
					instance = null;
				} catch(Exception e) {
					Logging.d("IflyMediaPlayer", "stop error");
				}
			}
		}
	}
	
	public interface OnTtsMediaListener {
		
		/**
		 * mediaplayer 在异步初始化完成时调用
		 * @param mediaPlayer 该 listener 的 mediaplayer
		 */
		public void onPrepared(MediaPlayer mediaPlayer);
		
		/**
		 * mediaplayer 播放完成时调用
		 * @param mediaPlayer 该 listener 的 mediaplayer
		 */	
		public void onCompleted(MediaPlayer mediaPlayer);
		
		/**
		 * mediaplayer 播放出错时调用
		 * @param mediaPlayer 该 listener 的 mediaplayer 
		 * @param i mediaplayer 错误代码
		 * @param i1
		 */
		public void onError(MediaPlayer mediaPlayer, int i, int i1);
	}
	
}
