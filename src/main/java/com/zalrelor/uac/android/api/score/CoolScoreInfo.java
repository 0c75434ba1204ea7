/*
 * Fetches score figures for the current token from a server and hands them to caller-supplied
 * listeners. Each public method builds a parameter Bundle, records a start time and calls the
 * inherited requestAsync with an anonymous response listener. When the response arrives, that
 * listener parses numeric strings from the response Bundle and calls either the caller's onResult
 * or its onError. Each method returns requestAsync's own int unchanged.
 */
package com.zalrelor.uac.android.api.score;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.CoolRequest2;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.util.LOG;

public class CoolScoreInfo extends CoolRequest2 implements ScoreInfo {
  private static final String TAG = "CoolScoreInfo";
  public CoolScoreInfo(Context context, Token token) {
    super(context, token);
  }

  @Override
  public int getTotalScore(final OnTotalScoreListener listener) {
    
    LOG.d(TAG, "[token:" + getToken() + "] get total score ...");
    
    Bundle params = new Bundle();
    // The two score calls send the whole token through appendToken, while getExchangeRate sends
    // only the app id.
    appendToken(params, getToken());
    
    // The start time is final so the anonymous listener can capture it, and millis in both
    // callbacks is the time from here until the response arrives.
    final long start = System.currentTimeMillis();
    
    int result = requestAsync("POST", "/api/m/score/get_total_score", params, new Request.OnResponseListener() {
      
      @Override
      public void onResponse(Object t) {
        // rcode starts at the failure code 3001 and becomes 0 only after every value has parsed,
        // so a null response or a non-Bundle response reaches the error branch with 3001.
        int rcode = 3001;
        long millis = System.currentTimeMillis() - start;
        
        int total_score = 0;
        try {
        if (t != null) {
          if (t instanceof Bundle) {
            Bundle data = (Bundle)t;
            
            String score = data.getString(ScoreParams.KEY_TOTAL_SCORE);
            
            // Integer.parseInt throws NumberFormatException for a missing key (null) or a
            // non-numeric string such as "12a", and the catch below turns that into error 3001.
            total_score = Integer.parseInt(score);
            rcode = 0;
          }
        }
        } catch (NumberFormatException e) {
          rcode = 3001;
        } finally {
          // The branch sits in finally, so the listener gets one callback for each response
          // whether parsing succeeded or threw.
          if (rcode == 0) {
          LOG.i(TAG, "[token:" + getToken() + "][millis:" + millis + 
              "] get total score(" + total_score + ") ok");             
          listener.onResult(total_score);
          } else {
            LOG.e(TAG, "[token:" + getToken() + "][millis:" + millis + 
                "] get total score failed(" + rcode + ")");
            listener.onError(new ErrInfo(rcode));
          }
        }
      }

      @Override
      public void onError(ErrInfo errInfo) {
        
        long millis = System.currentTimeMillis() - start;
        
        LOG.e(TAG, "[token:" + getToken() + "][millis:" + millis + 
            "] get total score failed(" + errInfo.getError() + ")");
        
        // Errors that requestAsync reports directly reach the caller with their own ErrInfo rather
        // than 3001.
        listener.onError(errInfo);
      }
    });
    
    return result;
  }

  
  @Override
  public int getDetailScoreInfo(final OnDetailScoreInfoListener listener) {
    
    LOG.d(TAG, "[token:" + getToken() + "] get detail score info ...");
    
    Bundle params = new Bundle();
    appendToken(params, getToken());
    
    final long start = System.currentTimeMillis();
    
    int result = requestAsync("POST", "/api/m/score/get_detail_score_info",
        params, new Request.OnResponseListener() {
      
      @Override
      public void onResponse(Object t) {
        int rcode = 3001;
        long millis = System.currentTimeMillis() - start;
        
        int total_score = 0;
        int exchanged_score = 0;
        int exchangable_score = 0;
        try {
        if (t != null) {
          if (t instanceof Bundle) {
            Bundle data = (Bundle)t;
            
            String total = data.getString(ScoreParams.KEY_TOTAL_SCORE);
            String exchanged = data.getString(ScoreParams.KEY_EXCHANGED_SCORE);
            String exchangable = data.getString(ScoreParams.KEY_EXCHANGABLE_SCORE);
            
            // All three strings must parse before any value is delivered; if the exchanged value
            // fails after the total has parsed, rcode stays 3001 and only onError is called, even
            // though total_score already holds a number.
            total_score = Integer.parseInt(total);
            exchanged_score = Integer.parseInt(exchanged);
            exchangable_score = Integer.parseInt(exchangable);
            
            rcode = 0;
          }
        }
        } catch (NumberFormatException e) {
          rcode = 3001;
        } finally {
          if (rcode == 0) {
          LOG.i(TAG, "[token:" + getToken() + "][millis:" + millis + 
              "] get detail score info(" + 
              total_score + "," + exchanged_score + "," + exchangable_score + ") ok");             
          listener.onResult(total_score, exchanged_score, exchangable_score);
          } else {
            LOG.e(TAG, "[token:" + getToken() + "][millis:" + millis + 
                "] get detail score info failed(" + rcode + ")");
            listener.onError(new ErrInfo(rcode));
          }
        }
      }

      @Override
      public void onError(ErrInfo errInfo) {
        
        long millis = System.currentTimeMillis() - start;
        
        LOG.e(TAG, "[token:" + getToken() + "][millis:" + millis + 
            "] get detail score info failed(" + errInfo.getError() + ")");
        
        listener.onError(errInfo);
      }
    });
    
    return result;
  }

  @Override
  public int getExchangeRate(final OnExchangeRateListener listener) {
    
    LOG.d(TAG, "[token:" + getToken() + "] get exchange rate ...");
    
    // Unlike the score calls, this request uses GET and carries no token, only the app id.
    Bundle params = new Bundle();
    
    Token token = getToken();
    // With a null token the Bundle stays empty and the request goes out without an appid
    // parameter.
    if (null != token) {
      append(params, "appid", token.getAppId());
    }
    
    final long start = System.currentTimeMillis();
    
    int result = requestAsync("GET", "/api/m/score/get_exchange_rate",
        params, new Request.OnResponseListener() {
      
      @Override
      public void onResponse(Object t) {
        int rcode = 3001;
        long millis = System.currentTimeMillis() - start;
        
        int exchange_rate = 0;
        try {
        if (t != null) {
          if (t instanceof Bundle) {
            Bundle data = (Bundle)t;
            
            String rate = data.getString(ScoreParams.KEY_EXCHANGE_RATE);
            
            // A missing or non-numeric rate follows the same rule as the scores and is reported as
            // error 3001.
            exchange_rate = Integer.parseInt(rate);
            rcode = 0;
          }
        }
        } catch (NumberFormatException e) {
          rcode = 3001;
        } finally {
          if (rcode == 0) {
          LOG.i(TAG, "[token:" + getToken() + "][millis:" + millis + 
              "] get exchange rate(" + exchange_rate + ") ok");             
          listener.onResult(exchange_rate);
          } else {
            LOG.e(TAG, "[token:" + getToken() + "][millis:" + millis + 
                "] get exchange rate failed(" + rcode + ")");
            listener.onError(new ErrInfo(rcode));
          }
        }
      }

      @Override
      public void onError(ErrInfo errInfo) {
        
        // millis is measured from the same captured start, so success and failure logs report
        // comparable durations.
        long millis = System.currentTimeMillis() - start;
        
        LOG.e(TAG, "[token:" + getToken() + "][millis:" + millis + 
            "] get exchange rate failed(" + errInfo.getError() + ")");
        
        listener.onError(errInfo);
      }
    });
    
    return result;
  }

  
}
