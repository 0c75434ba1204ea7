/*
 * Wraps a native speech recognition library, loaded from aitalk3-jni, behind static methods, so
 * all state is class-wide: one listener, one result list and one lock. creatAitalk must run before
 * the other calls. It first tries to build the engine from the packaged assets, then from files in
 * the app's data resource directory, and last from a zip backup restored from external storage.
 * Grammar and lexicon changes take asrRunLock with tryLock and return at once if it is held, while
 * stop and isRuning only read the lock's state. onCallMessage posts engine codes to
 * MessageHandler, onCallResult copies results into mResult, and resultCallback passes that list to
 * the listener.
 */
package com.iflytek.aitalk;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.LexiconInfo;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ASR 引擎 native 接口封装类
 *
 */
public class Aitalk3 {
    /**
     * 结果置信度阀值，用于判断识别结果
     */
    private static final int REFUSE_CONFIDENCE = 0;
    /**
     * 等待第一句语音超时时间（单位：ms）
     */
    private static final int WAIT_OUT_TIME = 3000;
    /**
     * 等待一句语音超时时间（单位：ms）
     */
    private static final int SPEECH_OUT_TIME = 7000;

    /**
     * 信号队列定义
     */
    public static final int MSG_START_RECORD = 0x310;
    /**
     * These codes are the Message.what values that onCallMessage posts. MessageHandler logs each
     * one by name, except MSG_RES_ERROR and MSG_DIALOG_CLOSE, which have no case there and fall to
     * its default branch.
     */
    public static final int MSG_STOP_RECORD = 0x311;
    public static final int MSG_SPEECH_START = 0x401;
    public static final int MSG_SPEECH_END = 0x402;
    public static final int MSG_SPEECH_FLUSH_END = 0x403;
    public static final int MSG_SPEECH_NO_DETECT = 0x40F;
    public static final int MSG_RESPONSE_TIMEOUT = 0x410;
    public static final int MSG_SPEECH_TIMEOUT = 0x411;
    public static final int MSG_END_BY_USER = 0x412;
    public static final int MSG_HAVE_RESULT = 0x500;
    public static final int MSG_RES_ERROR = 0x003;
    public static final int MSG_DIALOG_CLOSE = 0x901;
    /**
     * The handler is built during class initialization, so it binds to the Looper of the thread
     * that first loads Aitalk3. That thread must have a Looper, or the no-argument Handler
     * constructor throws.
     */
    private static Handler mMsgHandler = new MessageHandler();

    /**
     * 参数配置修改定义
     */
    public static final int PARAM_SENSITIVITY = 1;
    /**
     * These ids are passed as the first argument of JniSetParam. The setters below use
     * SENSITIVITY, RESPONSETIMEOUT, SPEECHTIMEOUT and ENHANCEVAD.
     */
    public static final int PARAM_RESPONSETIMEOUT = 2;
    public static final int PARAM_SPEECHTIMEOUT = 3;
    public static final int PARAM_SPEECHNOTIFY = 4;
    public static final int PARAM_AUDIODISCARD = 5;
    public static final int PARAM_ENHANCEVAD = 6;

    private static final String TAG = "SPEECH_Aitalk3";
    private static final String SRCFILES = "aitalk3";
    /**
     * Paths are built by plain concatenation, so the resource directory is
     * /data/data/<package>/resource and the backup is <external storage>/backup/aitalk.zip.
     */
    private static final String DESCFILES = "resource";
    private static final String APPDATA = "/data/data/";
    private static final String DEVIDER = "/";
    /**
     * 外部存储上资源备份包的相对路径
     */
    private static final String DESCZIP = "/backup/aitalk.zip";
    /**
     * 等待队列超时时间
     */
    private static final int TIMEOUT_WAIT_QUEUE = 2000;

    /**
     * ASR线程锁
     */
    static final ReentrantLock asrRunLock = new ReentrantLock();
    /**
     * ASR结果队列
     */
    @SuppressWarnings("rawtypes")
    static final List mResult = new ArrayList();

    /**
     * 存放需要拷贝的资源文件名
     */
    private static final String[] RESOURCES = { "grm.mp3", "iFlyDefG.mp3",
            "ivAM.mp3", "ivCMNParam.mp3", "ivDTree.mp3", "ivFM.mp3",
            "ivMHTab.mp3", "ivModel.mp3", "ivNumb.mp3",
            "VoiceTagGrm.mp3"};

    /**
     * Matches RESOURCES index by index. copyAssetRes copies RESOURCES[i] from assets/aitalk3 to
     * DESCRESOURCES[i] in the resource directory, so "ivAM.mp3" becomes "ivAM.irf". Both arrays
     * must keep the same length and order.
     */
    private static final String[] DESCRESOURCES = { "grm.irf", "iFlyDefG",
            "ivAM.irf", "ivCMNParam.irf", "ivDTree.irf", "ivFM.irf",
            "ivMHTab.irf", "ivModel.irf", "ivNumb.irf",
            "VoiceTagGrm.irf"};

    /**
     * Set by start and read by resultCallback and errorCallback; it stays null until start has
     * been called.
     */
    private static IAitalkListener mCallback = null;

    static {
        // Loading the library in the static initializer lets the native methods resolve before any
        // of them is used. If the load fails, class initialization throws UnsatisfiedLinkError.
        System.loadLibrary("aitalk3-jni");
    }

    private static native int JniStart(String sceneId);

    private static native int JniStop();

    private static native int JniSetParam(int paramId, int value);

    private static native int JniBuildGrammar(byte[] pGrmData, int nDataSize);

    private static native int JniAppendData(byte[] pData, int nDataSize);

    private static native int JniEndData();

    static native int JniRunTask();

    private static native int JniGetResCount();

    private static native int JniGetSentenceId(int iResultIndex);

    private static native int JniGetConfidence(int iResultIndex);

    private static native int JniGetSlotNumber(int iResultIndex);

    private static native int JniGetItemNumber(int iResultIndex, int iSlotIndex);

    private static native int JniGetItemId(int iResultIndex, int iSlotIndex,
                                           int iItemIndex);

    private static native String JniGetItemText(int iResultIndex, int iSlotIndex,
                                                int iItemIndex);

    private static native int JniCreateFromSd(String dictpath, String modelpath);

    /**
     * Takes one file descriptor plus one start offset per entry of RESOURCES, in the same order.
     */
    private static native int JniCreateFromAsset(String modelpath,
                                                 FileDescriptor fd, long[] offsets);

    private static native int JniDestroy();

    private static native int JniBeginLexicon(String specName, boolean append);

    private static native int JniAddLexiconItem(String lex, int tag);

    private static native int JniEndLexicon();

    private static native int JniMakeVoiceTag(String task_name,
                                              String voice_tag_path, byte[] bytes, int bytes_len);

    /**
     * 获取版本信息
     *
     * @return 版本号
     */
    public static native int JniGetVersion();

    /**
     * 启动识别
     */
    public static void start(IAitalkListener listener) {
        // The listener is stored before the thread starts, so callbacks made from that run see it.
        mCallback = listener;
        new Thread(new AsrRunThread()).start();
    }

    /**
     * 在新线程中启动识别
     */
    private static void startRunThread(){
        new Thread(new AsrRunThread()).start();
    }

    /**
     * 停止/识别
     */
    public static void stop() {
        Logging.d(TAG, "ASR is locked = " + asrRunLock.isLocked());
        // JniStop is only sent while some thread holds asrRunLock. When nothing holds it, stop
        // does nothing, and the check is only a snapshot of the lock's state.
        if (asrRunLock.isLocked()) {
            Logging.d(TAG, " ASR stop begin!");
            JniStop();
            Logging.d(TAG, " ASR stop end!");
        }
    }

    /**
     * 构建语法
     *
     * @param pGrmData  语法数据
     * @param nDataSize 数据长度
     * @return 引擎返回值，引擎忙时为-1
     */
    @SuppressWarnings("deprecation")
    public static int buildGrammar(byte[] pGrmData, int nDataSize) {
        int mret = -1;
        // tryLock does not wait. If another thread holds the lock, the grammar is not built and -1
        // is returned. Being reentrant, the lock also succeeds for a thread that already holds it.
        if (asrRunLock.tryLock()) {
            mret = JniBuildGrammar(pGrmData, nDataSize);
            asrRunLock.unlock();
        }
        return mret;
    }

    /**
     * 追加数据块到缓存中
     *
     * @param pData     数据
     * @param nDataSize 数据长度
     * @return 引擎返回值
     */
    public static int appendData(byte[] pData, int nDataSize) {
        // No lock is taken here; the data goes straight to the engine.
        return JniAppendData(pData, nDataSize);
    }

    /**
     * 结束数据输入
     *
     * @return 引擎返回值
     */
    public static int endData() {
        return JniEndData();
    }

    /**
     * 设置识别结果阀值
     *
     * @param value 阀值
     * @return 引擎返回值
     */
    public static int setThreshold(int value) {
        return JniSetParam(PARAM_SENSITIVITY, value);
    }

    /**
     * 设置无声音超时时间
     *
     * @param value 超时时间（单位：ms）
     * @return 引擎返回值
     */
    public static int setResponseTimeout(int value) {
        return JniSetParam(PARAM_RESPONSETIMEOUT, value);
    }

    /**
     * 设置检测到声音后，持续最长的时间
     *
     * @param value 超时时间（单位：ms）
     * @return 引擎返回值
     */
    public static int setSpeechTimeout(int value) {
        return JniSetParam(PARAM_SPEECHTIMEOUT, value);
    }

    /**
     * 设置ASR动态语法
     *
     * @param sceneId 动态语法文件名
     */
    public static void setScene(String sceneId) {
        // The return value of JniStart is dropped, so a failure to load the scene is not reported
        // to the caller.
        JniStart(sceneId);
    }

    /**
     * 设置vad端点检测，参数为敏感度，0为默认
     *
     * @param value 敏感度
     * @return 引擎返回值
     */
    public static int setVAD(int value) {
        return JniSetParam(PARAM_ENHANCEVAD, value);
    }

    /**
     * 释放引擎资源
     */
    public static void destory() {
        // Stopping first asks any active run to end before the engine's resources are released.
        stop();
        JniDestroy();
        Logging.d(TAG, " ASR engine destoryed!");
    }

    /**
     * 添加动态词表
     *
     * @param lexiconName 词表名
     * @param list        词列表
     * @return 成功添加的词数量
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static int addLexiconList(String lexiconName, List list) {
        // Counts the items the engine accepted. A busy lock also returns 0, which looks the same
        // as adding no words.
        int mret = 0;
        if (asrRunLock.tryLock()) {
            LexiconInfo item = null;
            // Passing true asks the engine to append to the named lexicon rather than start it
            // fresh.
            int nRet = JniBeginLexicon(lexiconName, true);
            Logging.d(TAG, "Aitalk3 JniBeginLexicon ret= " + nRet);
            for (Object t : list) {
                // Each element must be a LexiconInfo; any other type throws ClassCastException.
                item = (LexiconInfo) t;
                Logging.d(TAG,
                        "Aitalk3 JniBeginLexicon = " + item.getWord() + " " + item.getId());
                nRet = JniAddLexiconItem(item.getWord(), item.getId());
                // Only a return of 0 counts as success. For example, with three items where one
                // returns nonzero, the method returns 2.
                if (nRet == 0)
                    mret++;
                else {
                    Logging.d(TAG, "Aitalk3 addLexiconItem error| rst = " + nRet);
                }
            }
            // The lexicon is closed even when some items failed, matching the JniBeginLexicon call
            // above.
            nRet = JniEndLexicon();
            Logging.d(TAG, "Aitalk3 JniEndLexicon ret= " + nRet);
            asrRunLock.unlock();
        }
        return mret;
    }

    /**
     * 创建语音引擎
     *
     * @param context 上下文对象（Activity）
     * @return true:创建成功，false:创建失败
     */
    public static boolean creatAitalk(Context context) {
        Logging.d(TAG, "creatAitalk");
        int ret = 0;
        // Holds one start offset per asset, in RESOURCES order, for the native loader.
        long[] offsets = new long[RESOURCES.length];
        String packageName = context.getPackageName();
        try {
            for (int i = 0; i < RESOURCES.length; i++) {
                // openFd only works for uncompressed assets and throws otherwise, which sends
                // control to the fallback in the catch block.
                offsets[i] = context.getResources().getAssets()
                        .openFd(SRCFILES + "/" + RESOURCES[i]).getStartOffset();
            }
            // Only the first asset's descriptor is passed. The offsets locate each asset inside
            // the file that descriptor refers to. A nonzero return here is not retried; only an
            // exception leads to the fallback.
            ret = JniCreateFromAsset(APPDATA + packageName + "/", context
                            .getResources().getAssets()
                            .openFd(SRCFILES + "/" + RESOURCES[0])
                            .getFileDescriptor(), offsets);
        } catch (Exception e) {
            Logging.d(TAG, "ASR Create From Asset error and Create From data");
            // First fallback: the dictionary and model paths are the same directory,
            // /data/data/<package>/resource/.
            ret = JniCreateFromSd(APPDATA + packageName + DEVIDER + DESCFILES
                    + "/", APPDATA + packageName + DEVIDER + DESCFILES + "/");
            if (ret != 0) {
                // Second fallback: restore the directory from the external zip backup, then retry
                // the create once.
                if (unzipRes(context)) {
                    Logging.d(TAG, "unzipRes ok");
                    ret = JniCreateFromSd(APPDATA + packageName + DEVIDER
                            + DESCFILES + "/", APPDATA + packageName + DEVIDER
                            + DESCFILES + "/");
                }else {
                    Logging.d(TAG, "unzipRes error");
                }
            }
        }
        Logging.d(TAG, "ASR Create = " + ret);
        // 默认参数赋予
        setThreshold(REFUSE_CONFIDENCE);
        setResponseTimeout(WAIT_OUT_TIME);
        setSpeechTimeout(SPEECH_OUT_TIME);

        // A value of 0 selects the default VAD sensitivity, as stated on setVAD.
        int vadRet = setVAD(0);
        Logging.d(TAG, "vadRet = " + vadRet);

        // The result reflects only the last create call made on the path that was taken.
        return ret == 0;
    }

    /**
     * 拷贝资源并打包备份到外部存储
     *
     * @param context 上下文对象
     * @return true--成功，false--失败
     */
    public static boolean copyAssetRes(Context context) {
        boolean ret = true;
        String packageName = context.getPackageName();
        File file = new File(APPDATA + packageName + DEVIDER + DESCFILES);
        if (!file.exists()) {
            file.mkdirs();
        }
        String desName = APPDATA + packageName + DEVIDER + DESCFILES + DEVIDER;
        for (int i = 0; i < RESOURCES.length; i++) {
            // Each asset is copied under its renamed name from DESCRESOURCES.
            ret = FileManager.copyAssetFile(context, desName
                    + DESCRESOURCES[i], SRCFILES + DEVIDER + RESOURCES[i]);
            // On the first failure, the files copied before it (indexes 0 to i-1) are deleted. For
            // example, if i=2 fails, grm.irf and iFlyDefG are removed. File.delete on the
            // directory only succeeds once the directory is empty.
            if (!ret) {
                // 删除已拷贝的文件及目录
                for (int j = 0; j < i; j++) {
                    File copied = new File(desName + DESCRESOURCES[j]);
                    if (copied.exists()) {
                        copied.delete();
                    }
                }
                file.delete();
                break;
            }
        }
        if (ret) {
            // The zip is only made after all files were copied. It archives the resource directory
            // to external storage, and its result becomes the return value.
            ret = FileManager.zip(APPDATA + packageName + DEVIDER + DESCFILES,
                    Environment.getExternalStorageDirectory()
                            .toString() + DESCZIP);
            Logging.d(TAG, "zip ret = " + ret);
        }
        return ret;
    }

    /**
     * 查看/assets/aitalk3文件夹中是否含有资源文件
     *
     * @param context 上下文对象
     * @return true--有，false---没有
     */
    public static boolean checkAssetResValid(Context context) {
        boolean ret = false;
        try {
            // Opening each asset is the existence test. The first one that is missing throws
            // IOException, so true means all ten opened.
            for (int i = 0; i < RESOURCES.length; i++) {
                context.getResources().getAssets()
                        .open(SRCFILES + "/" + RESOURCES[i]);
            }
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 解压zip资源包
     *
     * @param context 上下文对象
     * @return true--解压成功，false --解压失败
     */
    public static boolean unzipRes(Context context) {
        String packageName = context.getPackageName();
        // Reverses the zip step of copyAssetRes by unpacking the external backup into the resource
        // directory.
        return FileManager.unZip(Environment.getExternalStorageDirectory().toString()
                        + DESCZIP, APPDATA + packageName + DEVIDER + DESCFILES);
    }

    /**
     * 获取识别结果
     *
     * @param timestamp 未使用
     */
    public static List getRecognitionResults(long timestamp) {
        // The timestamp is ignored. The live shared list is returned, so the caller sees entries
        // added to it later.
        return mResult;
    }

    /**
     * 读取识别结果并加入结果队列
     */
    public static int onCallResult() {
        // Walks result indexes 0 to count-1. For each one it reads the sentence id, slot count and
        // confidence, builds an AitalkResult with its slots and appends it to mResult. Nothing
        // here clears earlier entries.
        int nResCount = JniGetResCount();
        int nSentenceId = 0;
        int nConfidence = 0;
        int nSlotCount = 0;

        Logging.d(TAG, "onCallResult: result count: " + nResCount);

        for (int iResIndex = 0, iItemCount; iResIndex < nResCount; ++iResIndex) {
            nSentenceId = JniGetSentenceId(iResIndex);
            nSlotCount = JniGetSlotNumber(iResIndex);
            nConfidence = JniGetConfidence(iResIndex);
            Logging.d(TAG,
                    "onCallResult res:" + (iResIndex + 1) + " sentenceId:"
                            + nSentenceId + "  confidence:" + nConfidence + " SlotCount:"
                            + nSlotCount);

            AitalkResult stAitalkRes = new AitalkResult(nSentenceId, nConfidence, nSlotCount);

            for (int iSlotIndex = 0, iItemIndex = 0; iSlotIndex < nSlotCount; ++iSlotIndex) {

                iItemCount = JniGetItemNumber(iResIndex, iSlotIndex);
                // A slot whose item count is 0 or less is skipped without AddSlot. For example,
                // with two slots whose item counts are 1 and 0, the result gets only the first
                // slot, although it was built with nSlotCount 2.
                if (iItemCount <= 0) {
                    Logging.e(TAG, "Error iItemCount < 0");
                    continue;
                }
                int[] iItemIds = new int[iItemCount];

                // The slot name is always empty here; no native call supplies one.
                String slotName = "";

                String[] itemTexts = new String[iItemCount];

                Logging.d(TAG,
                        "onCallResult slot:" + (iSlotIndex + 1) + " iItemCount:"
                                + iItemCount + " slotName:" + slotName);

                for (iItemIndex = 0; iItemIndex < iItemCount; ++iItemIndex) {
                    int itemId = JniGetItemId(iResIndex, iSlotIndex, iItemIndex);

                    iItemIds[iItemIndex] = itemId;

                    itemTexts[iItemIndex] = JniGetItemText(iResIndex, iSlotIndex, iItemIndex);
                    // A null text becomes "" so AddSlot never gets null entries.
                    if (itemTexts[iItemIndex] == null)
                        itemTexts[iItemIndex] = "";

                    Logging.d(TAG,
                            "onCallResult slot item:" + (iItemIndex + 1)
                                    + " itemTexts:" + itemTexts[iItemIndex]
                                    + " itemIds " + iItemIds[iItemIndex]);
                }

                stAitalkRes.AddSlot(slotName, iItemCount, iItemIds, itemTexts);
            }
            mResult.add(stAitalkRes);
        }

        Logging.d(TAG, "MSG_HAVE_RESULT");
        // The return is always 0, whatever the engine reported.
        return 0; // 操作成功
    }

    /**
     * 结果到达后回调
     */
    public static void resultCallback() {
        // Without a listener the results are only kept in mResult.
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }

        try {
            // The listener gets the shared list itself. Exceptions it throws are caught, so they
            // do not reach the caller of resultCallback.
            mCallback.onResults(mResult);
        } catch (Exception e) {

        }
        Logging.v(TAG, "IRecognitionListener : have result");
        return;
    }

    /**
     * 出错后回调
     *
     * @param error 错误ID
     */
    public static void errorCallback(int error) {
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }
        try {
            // As in resultCallback, exceptions from the listener are caught here and go no
            // further.
            mCallback.onError(error);
        } catch (Exception e) {

        }

        Logging.v(TAG, "IRecognitionListener : hava error");
        return;
    }

    /**
     * 检测引擎是否在运行
     *
     * @return true--引擎运行，false---引擎未运行
     */
    public static boolean isRuning() {
        // The lock is also held while buildGrammar and addLexiconList run, so true does not only
        // mean that recognition is running.
        return asrRunLock.isLocked();
    }

    /**
     * 将引擎消息转发到消息处理器
     */
    public static int onCallMessage(int msg) {
        Logging.d(TAG, "onCallMessage");
        // obtainMessage takes a pooled Message. A zero delay still queues it, so MessageHandler
        // handles it later on its Looper thread, not inside this call.
        Message m = mMsgHandler.obtainMessage(msg);
        mMsgHandler.sendMessageDelayed(m, 0);
        return 0;
    }
}
