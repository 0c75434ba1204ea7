/*
 * Coordinates speech recognition across an offline grammar engine (Aitalk), an online engine (MSC)
 * and a wake-up engine (IVW), chosen by the bits in flags. Recorder audio arrives through
 * onRecordData. In wake-up mode it goes straight to IVW; otherwise a copy is queued for VadThread,
 * and dispatchRecordData forwards data to Aitalk and/or MSC. Start, stop and abort requests are
 * posted as messages (what 1, 2 and 3) to RecognizerThread instead of being handled on the
 * caller's thread. Engine callbacks parse results into the shared results list and post a finish
 * message, and the synchronized setStatus guards the recording state sequence. createInstance must
 * be called before getInstance.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.impl.AitalkRecognizer;
import com.iflytek.business.speech.aitalk.impl.IvwEngine;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.business.speech.msc.impl.MscRecognizer;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.business.vad.VadCheck;
import com.iflytek.client.recorder.PcmRecordListener;
import com.iflytek.client.recorder.PcmRecorder;
import com.iflytek.client.speech.config.AitalkManager;
import com.iflytek.client.speech.config.ResultsAnalyser;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.interfaces.IResultsAnalyser;
import com.iflytek.client.speech.interfaces.ISpeechRecognizer;
import com.iflytek.util.log.LoggingTime;
import com.iflytek.util.system.ConnectionManager;
import com.iflytek.vad.VadFileLog;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecognizer
  implements PcmRecordListener, ISpeechRecognizer
{
  /**
   * Defaults copied into beginPointTime, endPointTime and timeOut by the constructor; setVadParams
   * replaces all three, and resetTimeOut restores only timeOut.
   */
  public static final int DEF_SPEECH_BEGINPOINT_TIME = 3000;
  public static final int DEF_SPEECH_ENDPOINT_TIME = 2000;
  public static final int DEF_SPEECH_TIME_OUT = 30000;
  /**
   * Singleton set by createInstance and cleared by destory; a second createInstance replaces the
   * reference without tearing down the previous recognizer.
   */
  static SpeechRecognizer instance;
  // Timestamp of the last wake-up engine log line, used to throttle logging
  private static long lastIvwLogTime = 0L;
  AitalkRecognizer aitalkRecognizer;
  IAitalkListener aitalkListener;
  IRecognitionListener currentListener;
  ConnectionManager connectionManager;
  Context context;
  IvwEngine ivwEngine;

  IIvwListener ivwListener;
  // Engine selection bits: 0x1 Aitalk, 0x10 MSC, 0x100 wake-up (IVW)
  int flags;
  private Looper msgLooper;
  MscRecognizer mscRecognizer;
  private IMscListener mscListener;
  IRecognitionListener searchListener;
  PcmRecorder pcmRecorder;
  private RecognizerThread recognizerThread;
  IResultsAnalyser resultsAnalyser;
  SoundManager soundManager;

  /**
   * Changed only through setStatus, but isRecognizing and onRecordData read it directly.
   */
  RecognizerState state;

  VadThread vadThread;
  /**
   * Zero means no error. onSelfFinish reports mscErrorCode before aitalkErrorCode when both are
   * positive.
   */
  int aitalkErrorCode;
  int mscErrorCode;
  MessageHandler messageHandler;
  /**
   * Filled by the engine result callbacks and handed to the listener by onSelfFinish; adds and
   * clears lock on the list itself.
   */
  List results;
  int beginPointTime;
  int endPointTime;
  int timeOut;

  /**
   * Starts RecognizerThread and VadThread at priority 10 (Thread.MAX_PRIORITY) plus a
   * HandlerThread whose looper drives MessageHandler; destory later stops or quits all three.
   */
  private SpeechRecognizer(Context context)
  {
    this.state = RecognizerState.Idle;

    this.flags = 0;

    this.aitalkErrorCode = 0;
    this.mscErrorCode = 0;

    this.results = new ArrayList();

    this.beginPointTime = DEF_SPEECH_BEGINPOINT_TIME;
    this.endPointTime = DEF_SPEECH_ENDPOINT_TIME;
    this.timeOut = DEF_SPEECH_TIME_OUT;

    this.mscListener = new MscListener(this);

    this.aitalkListener = new AitalkListener(this);

    this.ivwListener = new IvwListener(this);

    this.context = context;

    this.recognizerThread = new RecognizerThread(this);
    this.recognizerThread.setPriority(10);
    this.recognizerThread.setName("RecognizerThread");
    this.recognizerThread.start();

    this.mscRecognizer = new MscRecognizer(context, this.mscListener);
    this.aitalkRecognizer = AitalkRecognizer.getInstance(context);
    // A failed VAD initialization is only logged, and construction continues.
    if (!VadCheck.initialize()) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "SpeechRecognizer create but not initialize mVad.");
    }
    HandlerThread handlerThread = new HandlerThread("RecognizerMsgThread", 5);
    handlerThread.start();

    this.msgLooper = handlerThread.getLooper();

    this.messageHandler = new MessageHandler(this, this.msgLooper);

    this.soundManager = new SoundManager(context);

    this.ivwEngine = new IvwEngine(context);

    this.vadThread = new VadThread(this);
    this.vadThread.setPriority(10);
    this.vadThread.setName("VadThread");
    this.vadThread.start();

    this.resultsAnalyser = new ResultsAnalyser();

    VaMscConfig.createInstance(context);
  }

  /**
   * RemoteException and NullPointerException are printed and dropped, so a failing listener never
   * propagates to the recorder side; the same pattern is used by the other notify helpers.
   */
  static void notifyVolumeChanged(SpeechRecognizer recognizer, int volume) {
    if (recognizer.currentListener != null) {
      try {
        recognizer.currentListener.onVolumeChanged(volume);
      } catch (RemoteException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Plays sound 4 before onError, the same sound onSelfFinish uses for errors. Unlike
   * notifyErrorAndClear, it leaves currentListener set and catches only RemoteException.
   */
  static void notifyError(SpeechRecognizer recognizer, IRecognitionListener listener, int errorCode) {
    if (listener != null) {
      try {
        recognizer.soundManager.playSound(4);
        listener.onError(errorCode);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  static void appendResults(SpeechRecognizer recognizer, List newResults) {
    recognizer.addResults(newResults);
  }

  /**
   * Every buffer is logged first, then sent to each engine whose bit is set. For example, flags
   * 0x11 feeds the same buffer to both Aitalk and MSC, while 0x100 alone feeds neither.
   */
  static void dispatchRecordData(SpeechRecognizer recognizer, byte[] data, int length) {
    VadFileLog.writeOriginalData(data);
    if ((recognizer.flags & 1) == 1) {
      recognizer.aitalkRecognizer.appendData(data, length);
    }
    if ((recognizer.flags & 0x10) == 16) {
      recognizer.mscRecognizer.putRecordData(data, length);
    }
  }

  /**
   * When results are already stored, this only posts another finish without parsing. Otherwise a
   * final chunk (isEnd) is stored and finishes the session, and a non-final chunk goes to
   * onPartialResults without being stored, dropped if the listener is null or nothing parsed.
   */
  static void onMscResult(SpeechRecognizer recognizer, byte[] resultData, boolean isEnd) {
    if (recognizer.results.size() > 0) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback have result not deal.");
      recognizer.notifyFinish();
    } else {
      List<RecognizerResult> parsedResults = new ArrayList<RecognizerResult>();
      if (recognizer.resultsAnalyser != null) {
        recognizer.resultsAnalyser.getMscResults(resultData, parsedResults);
      }
      if (isEnd) {
        recognizer.addResults(parsedResults);
        recognizer.notifyFinish();
        LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback selfAbortRecognize.");
      }
      else if (recognizer.currentListener == null) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback mCurrentListener null.");
      }
      else if (parsedResults.size() == 0) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback desResult size 0.");
      }
      else {
        try {
          recognizer.currentListener.onPartialResults(parsedResults);
        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
private void addResults(List newResults)
  {
    // A null or empty list is a no-op; the lock matches the one clearResults takes.
    if ((newResults == null) || (newResults.size() == 0)) return;
    synchronized (this.results) {
      for (RecognizerResult result : (List<RecognizerResult>) newResults)
        this.results.add(result);
    }
  }

  static boolean isIvwMode(int modeFlags) {
    return (modeFlags & 0x100) == 256;
  }

  /**
   * Static bridge to the private setStatus so the helper classes can drive the state machine.
   */
  static boolean changeStatus(SpeechRecognizer recognizer, RecognizerState newState) {
    return recognizer.setStatus(newState);
  }

  /**
   * BeginRecord is allowed only from Idle, Recording only from BeginRecord, EndRecord only from
   * Recording, and WaitResult only from EndRecord. Idle is refused only from Recording, and any
   * other target is accepted from any state. For example, Recording to Idle returns false, so a
   * session must pass EndRecord first. Synchronization makes each check-and-set atomic across
   * threads.
   */
  private synchronized boolean setStatus(RecognizerState newState)
  {
    boolean flag = false;

    if (newState == RecognizerState.BeginRecord) {
      if (this.state != RecognizerState.Idle) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + newState + " ERROR");
        return flag;
      }
    }
    else if (newState == RecognizerState.Recording) {
      if (this.state != RecognizerState.BeginRecord) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + newState + " ERROR");
        return flag;
      }
    }
    else if (newState == RecognizerState.EndRecord) {
      if (this.state != RecognizerState.Recording) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + newState + " ERROR");
        return flag;
      }
    }
    else if (newState == RecognizerState.WaitResult) {
      if (this.state != RecognizerState.EndRecord) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + newState + " ERROR");
        return flag;
      }
    }
    else if ((newState == RecognizerState.Idle) && (this.state == RecognizerState.Recording)) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + newState + " ERROR");
      return flag;
    }

    LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + newState + " OK");
    this.state = newState;
    return true;
  }

  /**
   * Same what = 3 as abortRecognize, but it carries currentListener and sets arg1 = 1, the only
   * field that differs from an abort message.
   */
  final void notifyFinish() {
    Message msg = new Message();
    msg.what = 3;
    msg.obj = this.currentListener;
    msg.arg1 = 1;
    this.recognizerThread.sendMessage(msg);
  }

  /**
   * Parsed Aitalk results are stored; an empty parse adds nothing. With nothing parsed, finishing
   * is deferred while MSC is enabled, still running and error-free, so the online result can still
   * arrive; otherwise the session finishes at once.
   */
  static void onAitalkResult(SpeechRecognizer recognizer, List aitalkResults) {
    if (recognizer.results.size() > 0) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkResultCallback have result not deal.");
      recognizer.notifyFinish();
    } else {
      List parsedResults = new ArrayList();
      if (recognizer.resultsAnalyser != null) {
        recognizer.resultsAnalyser.getAitalkResults(aitalkResults, parsedResults);
      }
      recognizer.addResults(parsedResults);
      if (parsedResults.size() > 0) {
        recognizer.notifyFinish();
      }
      else if (((recognizer.flags & 0x10) == 16) && recognizer.mscRecognizer.isRuning() && (recognizer.mscErrorCode == 0)) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkResultCallback msc is Runing.");
      }
      else {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkResultCallback selfAbortRecognize.");
        recognizer.notifyFinish();
      }
    }
  }

  static boolean isAitalkMode(int modeFlags) {
    return (modeFlags & 1) == 1;
  }

  /**
   * Restores only timeOut; the begin and end point times keep any value set through setVadParams.
   */
  static int resetTimeOut(SpeechRecognizer recognizer) {
    recognizer.timeOut = DEF_SPEECH_TIME_OUT;
    return DEF_SPEECH_TIME_OUT;
  }

  static boolean isMscMode(int modeFlags) {
    return (modeFlags & 0x10) == 16;
  }

  public static SpeechRecognizer createInstance(Context context) {
    instance = new SpeechRecognizer(context);
    return instance;
  }

  /**
   * An error code of 0 becomes 10100 so that mscErrorCode > 0 and onSelfFinish reports it. When
   * Aitalk is enabled and still running, the finish waits for Aitalk's own callback.
   */
  static void onMscError(SpeechRecognizer recognizer, int errorCode) {
    LoggingTime.e("SPEECH_SpeechRecognizer", "onMscErrorCallback " + errorCode);
    if (errorCode == 0) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "onMscErrorCallback errorCode set to 10100");
      errorCode = 10100;
    }
    recognizer.mscErrorCode = errorCode;
    if (((recognizer.flags & 1) == 1) && recognizer.aitalkRecognizer.isRuning()) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "onMscErrorCallback but Aitalk is runing.");
    } else {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onMscErrorCallback selfAbortRecognize.");
      recognizer.notifyFinish();
    }
  }

  /**
   * Unlike the MSC path, 0 is stored as is, so onSelfFinish would then fall back to 800003.
   * Finishing waits only if MSC is enabled, running and has no error of its own.
   */
  static void onAitalkError(SpeechRecognizer recognizer, int errorCode) {
    LoggingTime.e("SPEECH_SpeechRecognizer", "onAitalkErrorCallback " + errorCode);
    recognizer.aitalkErrorCode = errorCode;
    if (((recognizer.flags & 0x10) == 16) && recognizer.mscRecognizer.isRuning() && (recognizer.mscErrorCode == 0)) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "onAitalkErrorCallback but MSC is runing.");
    } else {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkErrorCallback selfAbortRecognize.");
      recognizer.notifyFinish();
    }
  }

  /**
   * Clearing currentListener makes later callbacks such as onSelfFinish and the notify helpers
   * skip this session.
   */
  static void notifyErrorAndClear(SpeechRecognizer recognizer, int errorCode) {
    if (recognizer.currentListener != null) {
      try {
        recognizer.soundManager.playSound(4);
        recognizer.currentListener.onError(errorCode);
      } catch (RemoteException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
      }
      recognizer.currentListener = null;
    }
  }

  /**
   * Throws before createInstance has run and again after destory has cleared instance.
   */
  public static SpeechRecognizer getInstance() {
    if (instance == null) {
      throw new NullPointerException("Please createInstance first");
    }
    return instance;
  }

  /**
   * Removes from the front until empty while holding the list lock, so no add can interleave.
   */
  static void clearResults(SpeechRecognizer recognizer) {
    synchronized (recognizer.results) {
      while (!recognizer.results.isEmpty()) {
        recognizer.results.remove(0);
      }
    }
  }

  /**
   * Always returns null; callers get a cleared value to assign.
   */
  static IRecognitionListener clearSearchListener(SpeechRecognizer recognizer) {
    recognizer.searchListener = null;
    return null;
  }

  /**
   * Stored results win: sound 3 plays and the list itself goes to onResults. Otherwise the error
   * is chosen as mscErrorCode, then aitalkErrorCode, then 800003. For example, msc 10100 and
   * aitalk 5 report 10100; msc 0 and aitalk 0 report 800003. The listener is then cleared, so a
   * repeated finish message only logs.
   */
  static void onSelfFinish(SpeechRecognizer recognizer) {
    if (recognizer.currentListener == null) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onSelfFinisCallback mCurrentListener null");
    } else {
      if (recognizer.results.size() > 0) {
        try {
          LoggingTime.e("SPEECH_SpeechRecognizer", "onSelfFinisCallback size=" + recognizer.results.size());
          recognizer.soundManager.playSound(3);
          recognizer.currentListener.onResults(recognizer.results);
        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (NullPointerException e) {
        }
      } else {
        int i = 0;
        if (recognizer.mscErrorCode > 0) {
          i = recognizer.mscErrorCode;
        } else if (recognizer.aitalkErrorCode > 0) {
          i = recognizer.aitalkErrorCode;
        }
        LoggingTime.e("SPEECH_SpeechRecognizer", "onSelfFinisCallback error=" + i);
        if (i == 0) {
          LoggingTime.e("SPEECH_SpeechRecognizer", "onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
          i = 800003;
        }
        try {
          recognizer.soundManager.playSound(4);
          recognizer.currentListener.onError(i);
        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (NullPointerException e) {
        }
      }
      recognizer.currentListener = null;
    }
  }

  static void notifyBeginningOfSpeech(SpeechRecognizer recognizer) {
    if (recognizer.currentListener != null) {
      try {
        recognizer.currentListener.onBeginningOfSpeech();
      } catch (RemoteException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

  static void notifyEndOfSpeech(SpeechRecognizer recognizer) {
    if (recognizer.currentListener != null) {
      try {
        recognizer.currentListener.onEndOfSpeech();
      } catch (RemoteException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Posts what = 3 with the given listener and arg1 left at 0, unlike notifyFinish.
   */
  @Override
  public void abortRecognize(IRecognitionListener listener) {
    Message msg = new Message();
    msg.what = 3;
    msg.obj = listener;
    this.recognizerThread.sendMessage(msg);
  }

  @Override
  public int addLexicon(String name, String[] items) {
    // Same as the three-argument overload with start 0.
    return this.aitalkRecognizer.addLexicon(name, items, 0);
  }

  @Override
  public int addLexicon(String name, String[] items, int start)
  {
    return this.aitalkRecognizer.addLexicon(name, items, start);
  }

  @Override
  public boolean buildGrammar(byte[] grammar) {
    // Delegates to the engine method spelled bulidGrammar.
    return this.aitalkRecognizer.bulidGrammar(grammar);
  }

  /**
   * Stops the worker threads, releases both engines, the recorder, the message looper, sounds and
   * IVW, then clears instance so getInstance fails afterwards.
   */
  public void destory() {
    this.recognizerThread.stop(0);
    VadCheck.uninitialize();
    this.mscRecognizer.uninitialize();
    this.aitalkRecognizer.destroy();
    if (this.pcmRecorder != null) {
      this.pcmRecorder.release();
      this.pcmRecorder = null;
    }
    this.msgLooper.quit();
    this.soundManager.release();
    this.ivwEngine.release();
    this.vadThread.stop(0);
    instance = null;
  }

  @Override
  public int getMscErrorCode() {
    return this.mscRecognizer.getErrCode();
  }

  /**
   * The engine must exist before AitalkManager.initGrammar, which receives this recognizer for
   * loading grammars.
   */
  public void initAitalk(int engineVersion) {
    this.aitalkRecognizer.createAitalkEngine(engineVersion);
    AitalkManager.initGrammar(this, this.context);
  }

  public void initMsc(String appId, int initTimeout)
  {
    // The MSC config singleton is created in the constructor and must be set before initialize.
    this.mscRecognizer.setMscConfig(VaMscConfig.getInstance());
    this.mscRecognizer.initialize(appId, initTimeout);
  }

  @Override
  public boolean isRecognizing(IRecognitionListener listener) {
    // The listener is ignored; EndRecord and WaitResult count as not recognizing.
    return (this.state == RecognizerState.BeginRecord) || (this.state == RecognizerState.Recording);
  }

  @Override
  public void mspSearchText(String type, String text, IRecognitionListener listener) {
    // A new ConnectionManager is created on each call. No network reports 800008, a busy MSC
    // reports 800009, and only an idle MSC stores searchListener, sets the analyser type and
    // starts the search.
    this.connectionManager = new ConnectionManager(this.context);
    if (!this.connectionManager.isNetworkAvailable()) {
      if (listener != null)
        try {
          listener.onSearchResults(null, 800008);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
    }
    else if (this.mscRecognizer.isIdle()) {
      this.searchListener = listener;
      if (this.resultsAnalyser != null) {
        this.resultsAnalyser.setMscType(type);
      }
      this.mscRecognizer.mspSearchText(type, text);
    }
    else if (listener != null)
      try {
        listener.onSearchResults(null, 800009);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
  }

  @Override
  public void onRecordData(byte[] data, int len, long elapsedTime)
  {
    // Wake-up mode sends audio only to IVW and skips the timeout and VAD queue.
    boolean flag = (this.flags & 0x100) == 256;

    if (flag) {
      int ret = this.ivwEngine.appendData(data, len);
      // When elapsedTime falls below the last log time, as when a new recording restarts its
      // clock, the throttle resets. For example, last 5000 and elapsed 200 resets to 0, and the
      // next log waits until elapsed exceeds 1000.
      if (lastIvwLogTime > elapsedTime) {
        lastIvwLogTime = 0L;
      }
      if (elapsedTime - lastIvwLogTime > 1000L) {
        lastIvwLogTime = elapsedTime;
        LoggingTime.i("SPEECH_SpeechRecognizer", "mIvwEngine appendData ret=" + ret);
      }
    } else {
      // Past timeOut a stop is posted while recording is active. With the default 30000, elapsed
      // 30001 triggers it, and the chunk is still queued below.
      if (elapsedTime > this.timeOut) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onRecordData speech too long");
        if ((this.state == RecognizerState.Recording) || (this.state == RecognizerState.BeginRecord)) {
          stopRecognize(this.currentListener);
        }
      }
      VadThread vadWorker = this.vadThread;
      // The queued copy holds exactly len bytes and is unaffected if the caller later overwrites
      // data.
      byte[] dataCopy = new byte[len];
      System.arraycopy(data, 0, dataCopy, 0, len);
      vadWorker.audioQueue.add(dataCopy);
    }
  }

  /**
   * Null is accepted; the result callbacks then parse nothing, leaving results empty.
   */
  public void setResultsAnalyser(IResultsAnalyser resultsAnalyser)
  {
    this.resultsAnalyser = resultsAnalyser;
  }

  public void setSoundResource(int[] soundResource) {
    this.soundManager.setSoundResource(soundResource);
  }

  /**
   * Values are stored without validation; only timeOut is read here, in onRecordData.
   */
  public void setVadParams(int beginPointTime, int endPointTime, int timeOut) {
    this.beginPointTime = beginPointTime;
    this.endPointTime = endPointTime;
    this.timeOut = timeOut;
  }

  @Override
  public void startRecognize(Intent intent, IRecognitionListener listener) {
    // RecognizeTask bundles the intent and listener so RecognizerThread handles the start in
    // posting order with the stop and abort messages.
    Message msg = new Message();
    msg.what = 1;
    msg.obj = new RecognizeTask(this, intent, listener);
    this.recognizerThread.sendMessage(msg);
  }

  @Override
  public void stopRecognize(IRecognitionListener listener) {
    // what = 2 marks a stop request, in contrast to 3 for abort and self-finish.
    Message msg = new Message();
    msg.what = 2;
    msg.obj = listener;
    this.recognizerThread.sendMessage(msg);
  }

  @Override
  public void uploadCustomData(String[] data, String type, String user, IRecognitionListener listener) {
    // An idle MSC takes the upload and stores searchListener. Otherwise the listener gets 800009
    // if MSC is running, or 800005 for any other non-idle state.
    if (this.mscRecognizer.isIdle()) {
      this.searchListener = listener;
      this.mscRecognizer.uploadContact(data, type, user);
    } else {
      int i = 800005;
      if (this.mscRecognizer.isRuning()) {
        i = 800009;
      }
      if (listener != null)
        try {
          listener.onUploadCustomData(null, i);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
    }
  }
}
