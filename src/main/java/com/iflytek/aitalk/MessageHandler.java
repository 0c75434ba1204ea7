/*
 * Receives the engine codes that Aitalk3.onCallMessage posts and logs a name for each known code
 * under the SPEECH_Aitalk3 tag; it does nothing else with them.
 */
package com.iflytek.aitalk;

import android.os.Handler;
import android.os.Message;

import com.iflytek.util.log.Logging;

final class MessageHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        // The Aitalk3 codes are compile-time constants, which lets them serve as case labels. Each
        // case only logs and breaks.
        switch (msg.what) {
            case Aitalk3.MSG_START_RECORD:
                Logging.d("SPEECH_Aitalk3", "MSG_START_RECORD");
                break;
            case Aitalk3.MSG_STOP_RECORD:
                Logging.d("SPEECH_Aitalk3", "MSG_STOP_RECORD");
                break;
            case Aitalk3.MSG_SPEECH_START:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_START");
                break;
            case Aitalk3.MSG_SPEECH_END:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_END");
                break;
            case Aitalk3.MSG_SPEECH_FLUSH_END:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_FLUSH_END");
                break;
            case Aitalk3.MSG_SPEECH_NO_DETECT:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_NO_DETECT");
                break;
            case Aitalk3.MSG_RESPONSE_TIMEOUT:
                Logging.d("SPEECH_Aitalk3", "MSG_RESPONSE_TIMEOUT");
                break;
            case Aitalk3.MSG_SPEECH_TIMEOUT:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_TIMEOUT");
                break;
            case Aitalk3.MSG_END_BY_USER:
                Logging.d("SPEECH_Aitalk3", "MSG_END_BY_USER");
                break;
            case Aitalk3.MSG_HAVE_RESULT:
                Logging.d("SPEECH_Aitalk3", "MSG_HAVE_RESULT FROM MSGHANDER");
                break;

            // Codes with no case, such as MSG_RES_ERROR and MSG_DIALOG_CLOSE, end up here and are
            // logged by number.
            default:
                Logging.d("SPEECH_Aitalk3", "unkown  message: " + msg.what);
                break;
        }
    }
}
