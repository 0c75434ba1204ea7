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
  public static final int DEF_SPEECH_BEGINPOINT_TIME = 3000;
  public static final int DEF_SPEECH_ENDPOINT_TIME = 2000;
  public static final int DEF_SPEECH_TIME_OUT = 30000;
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

  RecognizerState state;

  VadThread vadThread;
  int aitalkErrorCode;
  int mscErrorCode;
  MessageHandler messageHandler;
  List results;
  int beginPointTime;
  int endPointTime;
  int timeOut;

  private SpeechRecognizer(Context paramContext)
  {
    this.state = RecognizerState.Idle;

    this.flags = 0;

    this.aitalkErrorCode = 0;
    this.mscErrorCode = 0;

    this.results = new ArrayList();

    this.beginPointTime = 3000;
    this.endPointTime = 2000;
    this.timeOut = 30000;

    this.mscListener = new MscListener(this);

    this.aitalkListener = new AitalkListener(this);

    this.ivwListener = new IvwListener(this);

    this.context = paramContext;

    this.recognizerThread = new RecognizerThread(this);
    this.recognizerThread.setPriority(10);
    this.recognizerThread.setName("RecognizerThread");
    this.recognizerThread.start();

    this.mscRecognizer = new MscRecognizer(paramContext, this.mscListener);
    this.aitalkRecognizer = AitalkRecognizer.getInstance(paramContext);
    if (!VadCheck.initialize()) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "SpeechRecognizer create but not initialize mVad.");
    }
    HandlerThread localHandlerThread = new HandlerThread("RecognizerMsgThread", 5);
    localHandlerThread.start();

    this.msgLooper = localHandlerThread.getLooper();

    this.messageHandler = new MessageHandler(this, this.msgLooper);

    this.soundManager = new SoundManager(paramContext);

    this.ivwEngine = new IvwEngine(paramContext);

    this.vadThread = new VadThread(this);
    this.vadThread.setPriority(10);
    this.vadThread.setName("VadThread");
    this.vadThread.start();

    this.resultsAnalyser = new ResultsAnalyser();

    VaMscConfig.createInstance(paramContext);
  }

  static void notifyVolumeChanged(SpeechRecognizer paramSpeechRecognizer, int paramInt) {
    if (paramSpeechRecognizer.currentListener != null) {
      try {
        paramSpeechRecognizer.currentListener.onVolumeChanged(paramInt);
      } catch (RemoteException localRemoteException) {
        localRemoteException.printStackTrace();
      } catch (NullPointerException localNullPointerException) {
        localNullPointerException.printStackTrace();
      }
    }
  }

  static void notifyError(SpeechRecognizer paramSpeechRecognizer, IRecognitionListener paramIRecognitionListener, int paramInt) {
    if (paramIRecognitionListener != null) {
      try {
        paramSpeechRecognizer.soundManager.playSound(4);
        paramIRecognitionListener.onError(paramInt);
      } catch (RemoteException localRemoteException) {
        localRemoteException.printStackTrace();
      }
    }
  }

  static void appendResults(SpeechRecognizer paramSpeechRecognizer, List paramList) {
    paramSpeechRecognizer.addResults(paramList);
  }

  static void dispatchRecordData(SpeechRecognizer paramSpeechRecognizer, byte[] paramArrayOfByte, int paramInt) {
    VadFileLog.writeOriginalData(paramArrayOfByte);
    if ((paramSpeechRecognizer.flags & 1) == 1) {
      paramSpeechRecognizer.aitalkRecognizer.appendData(paramArrayOfByte, paramInt);
    }
    if ((paramSpeechRecognizer.flags & 0x10) == 16) {
      paramSpeechRecognizer.mscRecognizer.putRecordData(paramArrayOfByte, paramInt);
    }
  }

  static void onMscResult(SpeechRecognizer paramSpeechRecognizer, byte[] paramArrayOfByte, boolean paramBoolean) {
    if (paramSpeechRecognizer.results.size() > 0) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback have result not deal.");
      paramSpeechRecognizer.notifyFinish();
    } else {
      List<RecognizerResult> localList = new ArrayList<RecognizerResult>();
      if (paramSpeechRecognizer.resultsAnalyser != null) {
        paramSpeechRecognizer.resultsAnalyser.getMscResults(paramArrayOfByte, localList);
      }
      if (paramBoolean) {
        paramSpeechRecognizer.addResults(localList);
        paramSpeechRecognizer.notifyFinish();
        LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback selfAbortRecognize.");
      }
      else if (paramSpeechRecognizer.currentListener == null) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback mCurrentListener null.");
      }
      else if (localList.size() == 0) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onMscResultCallback desResult size 0.");
      }
      else {
        try {
          paramSpeechRecognizer.currentListener.onPartialResults(localList);
        } catch (RemoteException localRemoteException) {
          localRemoteException.printStackTrace();
        } catch (NullPointerException localNullPointerException) {
          localNullPointerException.printStackTrace();
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
private void addResults(List paramList)
  {
    if ((paramList == null) || (paramList.size() == 0)) return;
    synchronized (this.results) {
      for (RecognizerResult localRecognizerResult : (List<RecognizerResult>) paramList)
        this.results.add(localRecognizerResult);
    }
  }

  static boolean isIvwMode(int paramInt) {
    return (paramInt & 0x100) == 256;
  }

  static boolean changeStatus(SpeechRecognizer paramSpeechRecognizer, RecognizerState paramRecognizerState) {
    return paramSpeechRecognizer.setStatus(paramRecognizerState);
  }

  private synchronized boolean setStatus(RecognizerState paramRecognizerState)
  {
    boolean flag = false;

    if (paramRecognizerState == RecognizerState.BeginRecord) {
      if (this.state != RecognizerState.Idle) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + paramRecognizerState + " ERROR");
        return flag;
      }
    }
    else if (paramRecognizerState == RecognizerState.Recording) {
      if (this.state != RecognizerState.BeginRecord) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + paramRecognizerState + " ERROR");
        return flag;
      }
    }
    else if (paramRecognizerState == RecognizerState.EndRecord) {
      if (this.state != RecognizerState.Recording) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + paramRecognizerState + " ERROR");
        return flag;
      }
    }
    else if (paramRecognizerState == RecognizerState.WaitResult) {
      if (this.state != RecognizerState.EndRecord) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + paramRecognizerState + " ERROR");
        return flag;
      }
    }
    else if ((paramRecognizerState == RecognizerState.Idle) && (this.state == RecognizerState.Recording)) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + paramRecognizerState + " ERROR");
      return flag;
    }

    LoggingTime.d("SPEECH_SpeechRecognizer", "setStatus " + this.state + "==>" + paramRecognizerState + " OK");
    this.state = paramRecognizerState;
    return true;
  }

  final void notifyFinish() {
    Message localMessage = new Message();
    localMessage.what = 3;
    localMessage.obj = this.currentListener;
    localMessage.arg1 = 1;
    this.recognizerThread.sendMessage(localMessage);
  }

  static void onAitalkResult(SpeechRecognizer paramSpeechRecognizer, List paramList) {
    if (paramSpeechRecognizer.results.size() > 0) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkResultCallback have result not deal.");
      paramSpeechRecognizer.notifyFinish();
    } else {
      List localList = new ArrayList();
      if (paramSpeechRecognizer.resultsAnalyser != null) {
        paramSpeechRecognizer.resultsAnalyser.getAitalkResults(paramList, localList);
      }
      paramSpeechRecognizer.addResults(localList);
      if (localList.size() > 0) {
        paramSpeechRecognizer.notifyFinish();
      }
      else if (((paramSpeechRecognizer.flags & 0x10) == 16) && paramSpeechRecognizer.mscRecognizer.isRuning() && (paramSpeechRecognizer.mscErrorCode == 0)) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkResultCallback msc is Runing.");
      }
      else {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkResultCallback selfAbortRecognize.");
        paramSpeechRecognizer.notifyFinish();
      }
    }
  }

  static boolean isAitalkMode(int paramInt) {
    return (paramInt & 1) == 1;
  }

  static int resetTimeOut(SpeechRecognizer paramSpeechRecognizer) {
    paramSpeechRecognizer.timeOut = 30000;
    return 30000;
  }

  static boolean isMscMode(int paramInt) {
    return (paramInt & 0x10) == 16;
  }

  public static SpeechRecognizer createInstance(Context paramContext) {
    instance = new SpeechRecognizer(paramContext);
    return instance;
  }

  static void onMscError(SpeechRecognizer paramSpeechRecognizer, int paramInt) {
    LoggingTime.e("SPEECH_SpeechRecognizer", "onMscErrorCallback " + paramInt);
    if (paramInt == 0) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "onMscErrorCallback errorCode set to 10100");
      paramInt = 10100;
    }
    paramSpeechRecognizer.mscErrorCode = paramInt;
    if (((paramSpeechRecognizer.flags & 1) == 1) && paramSpeechRecognizer.aitalkRecognizer.isRuning()) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "onMscErrorCallback but Aitalk is runing.");
    } else {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onMscErrorCallback selfAbortRecognize.");
      paramSpeechRecognizer.notifyFinish();
    }
  }

  static void onAitalkError(SpeechRecognizer paramSpeechRecognizer, int paramInt) {
    LoggingTime.e("SPEECH_SpeechRecognizer", "onAitalkErrorCallback " + paramInt);
    paramSpeechRecognizer.aitalkErrorCode = paramInt;
    if (((paramSpeechRecognizer.flags & 0x10) == 16) && paramSpeechRecognizer.mscRecognizer.isRuning() && (paramSpeechRecognizer.mscErrorCode == 0)) {
      LoggingTime.e("SPEECH_SpeechRecognizer", "onAitalkErrorCallback but MSC is runing.");
    } else {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onAitalkErrorCallback selfAbortRecognize.");
      paramSpeechRecognizer.notifyFinish();
    }
  }

  static void notifyErrorAndClear(SpeechRecognizer paramSpeechRecognizer, int paramInt) {
    if (paramSpeechRecognizer.currentListener != null) {
      try {
        paramSpeechRecognizer.soundManager.playSound(4);
        paramSpeechRecognizer.currentListener.onError(paramInt);
      } catch (RemoteException localRemoteException) {
        localRemoteException.printStackTrace();
      } catch (NullPointerException localNullPointerException) {
      }
      paramSpeechRecognizer.currentListener = null;
    }
  }

  public static SpeechRecognizer getInstance() {
    if (instance == null) {
      throw new NullPointerException("Please createInstance first");
    }
    return instance;
  }

  static void clearResults(SpeechRecognizer paramSpeechRecognizer) {
    synchronized (paramSpeechRecognizer.results) {
      while (!paramSpeechRecognizer.results.isEmpty()) {
        paramSpeechRecognizer.results.remove(0);
      }
    }
  }

  static IRecognitionListener clearSearchListener(SpeechRecognizer paramSpeechRecognizer) {
    paramSpeechRecognizer.searchListener = null;
    return null;
  }

  static void onSelfFinish(SpeechRecognizer paramSpeechRecognizer) {
    if (paramSpeechRecognizer.currentListener == null) {
      LoggingTime.d("SPEECH_SpeechRecognizer", "onSelfFinisCallback mCurrentListener null");
    } else {
      if (paramSpeechRecognizer.results.size() > 0) {
        try {
          LoggingTime.e("SPEECH_SpeechRecognizer", "onSelfFinisCallback size=" + paramSpeechRecognizer.results.size());
          paramSpeechRecognizer.soundManager.playSound(3);
          paramSpeechRecognizer.currentListener.onResults(paramSpeechRecognizer.results);
        } catch (RemoteException localRemoteException) {
          localRemoteException.printStackTrace();
        } catch (NullPointerException localNullPointerException) {
        }
      } else {
        int i = 0;
        if (paramSpeechRecognizer.mscErrorCode > 0) {
          i = paramSpeechRecognizer.mscErrorCode;
        } else if (paramSpeechRecognizer.aitalkErrorCode > 0) {
          i = paramSpeechRecognizer.aitalkErrorCode;
        }
        LoggingTime.e("SPEECH_SpeechRecognizer", "onSelfFinisCallback error=" + i);
        if (i == 0) {
          LoggingTime.e("SPEECH_SpeechRecognizer", "onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
          i = 800003;
        }
        try {
          paramSpeechRecognizer.soundManager.playSound(4);
          paramSpeechRecognizer.currentListener.onError(i);
        } catch (RemoteException localRemoteException) {
          localRemoteException.printStackTrace();
        } catch (NullPointerException localNullPointerException) {
        }
      }
      paramSpeechRecognizer.currentListener = null;
    }
  }

  static void notifyBeginningOfSpeech(SpeechRecognizer paramSpeechRecognizer) {
    if (paramSpeechRecognizer.currentListener != null) {
      try {
        paramSpeechRecognizer.currentListener.onBeginningOfSpeech();
      } catch (RemoteException localRemoteException) {
        localRemoteException.printStackTrace();
      } catch (NullPointerException localNullPointerException) {
        localNullPointerException.printStackTrace();
      }
    }
  }

  static void notifyEndOfSpeech(SpeechRecognizer paramSpeechRecognizer) {
    if (paramSpeechRecognizer.currentListener != null) {
      try {
        paramSpeechRecognizer.currentListener.onEndOfSpeech();
      } catch (RemoteException localRemoteException) {
        localRemoteException.printStackTrace();
      } catch (NullPointerException localNullPointerException) {
        localNullPointerException.printStackTrace();
      }
    }
  }

  @Override
  public void abortRecognize(IRecognitionListener paramIRecognitionListener) {
    Message localMessage = new Message();
    localMessage.what = 3;
    localMessage.obj = paramIRecognitionListener;
    this.recognizerThread.sendMessage(localMessage);
  }

  @Override
  public int addLexicon(String paramString, String[] paramArrayOfString) {
    return this.aitalkRecognizer.addLexicon(paramString, paramArrayOfString, 0);
  }

  @Override
  public int addLexicon(String paramString, String[] paramArrayOfString, int paramInt)
  {
    return this.aitalkRecognizer.addLexicon(paramString, paramArrayOfString, paramInt);
  }

  @Override
  public boolean buildGrammar(byte[] paramArrayOfByte) {
    return this.aitalkRecognizer.bulidGrammar(paramArrayOfByte);
  }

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

  public void initAitalk(int paramInt) {
    this.aitalkRecognizer.createAitalkEngine(paramInt);
    AitalkManager.initGrammar(this, this.context);
  }

  public void initMsc(String paramString, int paramInt)
  {
    this.mscRecognizer.setMscConfig(VaMscConfig.getInstance());
    this.mscRecognizer.initialize(paramString, paramInt);
  }

  @Override
  public boolean isRecognizing(IRecognitionListener paramIRecognitionListener) {
    return (this.state == RecognizerState.BeginRecord) || (this.state == RecognizerState.Recording);
  }

  @Override
  public void mspSearchText(String paramString1, String paramString2, IRecognitionListener paramIRecognitionListener) {
    this.connectionManager = new ConnectionManager(this.context);
    if (!this.connectionManager.isNetworkAvailable()) {
      if (paramIRecognitionListener != null)
        try {
          paramIRecognitionListener.onSearchResults(null, 800008);
        } catch (RemoteException localRemoteException2) {
          localRemoteException2.printStackTrace();
        }
    }
    else if (this.mscRecognizer.isIdle()) {
      this.searchListener = paramIRecognitionListener;
      if (this.resultsAnalyser != null) {
        this.resultsAnalyser.setMscType(paramString1);
      }
      this.mscRecognizer.mspSearchText(paramString1, paramString2);
    }
    else if (paramIRecognitionListener != null)
      try {
        paramIRecognitionListener.onSearchResults(null, 800009);
      } catch (RemoteException localRemoteException1) {
        localRemoteException1.printStackTrace();
      }
  }

  @Override
  public void onRecordData(byte[] paramArrayOfByte, int paramInt, long paramLong)
  {
    boolean flag = (this.flags & 0x100) == 256;

    if (flag) {
      int ret = this.ivwEngine.appendData(paramArrayOfByte, paramInt);
      if (lastIvwLogTime > paramLong) {
        lastIvwLogTime = 0L;
      }
      if (paramLong - lastIvwLogTime > 1000L) {
        lastIvwLogTime = paramLong;
        LoggingTime.i("SPEECH_SpeechRecognizer", "mIvwEngine appendData ret=" + ret);
      }
    } else {
      if (paramLong > this.timeOut) {
        LoggingTime.d("SPEECH_SpeechRecognizer", "onRecordData speech too long");
        if ((this.state == RecognizerState.Recording) || (this.state == RecognizerState.BeginRecord)) {
          stopRecognize(this.currentListener);
        }
      }
      VadThread localVadThread = this.vadThread;
      byte[] arrayOfByte = new byte[paramInt];
      System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, paramInt);
      localVadThread.audioQueue.add(arrayOfByte);
    }
  }

  public void setResultsAnalyser(IResultsAnalyser paramIResultsAnalyser)
  {
    this.resultsAnalyser = paramIResultsAnalyser;
  }

  public void setSoundResource(int[] paramArrayOfInt) {
    this.soundManager.setSoundResource(paramArrayOfInt);
  }

  public void setVadParams(int paramInt1, int paramInt2, int paramInt3) {
    this.beginPointTime = paramInt1;
    this.endPointTime = paramInt2;
    this.timeOut = paramInt3;
  }

  @Override
  public void startRecognize(Intent paramIntent, IRecognitionListener paramIRecognitionListener) {
    Message localMessage = new Message();
    localMessage.what = 1;
    localMessage.obj = new RecognizeTask(this, paramIntent, paramIRecognitionListener);
    this.recognizerThread.sendMessage(localMessage);
  }

  @Override
  public void stopRecognize(IRecognitionListener paramIRecognitionListener) {
    Message localMessage = new Message();
    localMessage.what = 2;
    localMessage.obj = paramIRecognitionListener;
    this.recognizerThread.sendMessage(localMessage);
  }

  @Override
  public void uploadCustomData(String[] paramArrayOfString, String paramString1, String paramString2, IRecognitionListener paramIRecognitionListener) {
    if (this.mscRecognizer.isIdle()) {
      this.searchListener = paramIRecognitionListener;
      this.mscRecognizer.uploadContact(paramArrayOfString, paramString1, paramString2);
    } else {
      int i = 800005;
      if (this.mscRecognizer.isRuning()) {
        i = 800009;
      }
      if (paramIRecognitionListener != null)
        try {
          paramIRecognitionListener.onUploadCustomData(null, i);
        } catch (RemoteException localRemoteException) {
          localRemoteException.printStackTrace();
        }
    }
  }
}
