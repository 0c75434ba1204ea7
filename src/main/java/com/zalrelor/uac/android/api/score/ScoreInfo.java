/*
 * Declares score queries that each take a listener and return an int. Every listener type extends
 * OnErrorListener, so one callback object carries both its own onResult signature and the shared
 * onError(ErrInfo) path. ScoreParams groups string key constants named after the same score,
 * exchange, paging and date fields.
 */
package com.zalrelor.uac.android.api.score;

import com.zalrelor.uac.android.api.ErrInfo;

public interface ScoreInfo {
  
  public int getTotalScore(OnTotalScoreListener listener);
  
  public static interface OnErrorListener {
    void onError(ErrInfo errInfo);
  }
  
  public static interface OnTotalScoreListener extends OnErrorListener {
    void onResult(int total_score);
  }
  
  /**
   * The detail listener receives the total, the already exchanged amount and the still
   * exchangeable amount as three separate ints in a single onResult call.
   */
  public int getDetailScoreInfo(OnDetailScoreInfoListener listener);
  
  public static interface OnDetailScoreInfoListener extends OnErrorListener {
    void onResult(int total_score, int exchanged_score, int exchangable_score);
  }
  
  public int getExchangeRate(OnExchangeRateListener listener);
  
  public static interface OnExchangeRateListener extends OnErrorListener {
    void onResult(int exchange_rate);
  }
  
  /**
   * Several of these keys match the parameter names of the listener callbacks above, such as
   * total_score, exchanged_score, exchangable_score and exchange_rate.
   */
  public static class ScoreParams {
    public static final String KEY_TOTAL_SCORE      = "total_score";
    public static final String KEY_EXCHANGED_SCORE  = "exchanged_score";
    public static final String KEY_EXCHANGABLE_SCORE    = "exchangable_score";
    public static final String KEY_EXCHANGE_RATE        = "exchange_rate";
    public static final String KEY_SCORE                = "score";
    public static final String KEY_DATE                 = "date";
    public static final String KEY_CONSUME_ID        = "consumeid";
    public static final String KEY_EXCHANGE_ID       = "exchangeid";
    public static final String KEY_PAGE_OFFSET         = "page_offset";
    public static final String KEY_PAGE_SIZE           = "page_size";
    public static final String KEY_START_DATE          = "start_date";
    public static final String KEY_SUMMARY             = "summary";
  }
}
