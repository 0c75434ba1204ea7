/*
 * Turns stored health test records into display material for result screens: coloured verdict
 * lines, mood face drawables, analysis texts and advice texts. The four entry points taking a
 * BaseRecord switch on getRecordType(), cast the record to its concrete class and pass the raw
 * readings to a per-measurement helper. The codes are 0 cardiograph (SpO2 plus heart rate), 1
 * alcohol, 2 steps, 3 blood pressure, 4 body fat, 5 EKG and 6 CO. Body-fat and step handling also
 * fetch the record's user through UserManager for sex or stature. All state is static and
 * constant, so the helpers can be called in any order.
 */
package com.zenlalio.android.health.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.record.AlcoholRecord;
import com.zenlalio.android.health.record.BaseRecord;
import com.zenlalio.android.health.record.BloodPressureRecord;
import com.zenlalio.android.health.record.BodyFatRecord;
import com.zenlalio.android.health.record.CORecord;
import com.zenlalio.android.health.record.CardiographRecord;
import com.zenlalio.android.health.record.EKGRecord;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.user.UserManager;

public class TestResultUtils {

    /**
     * Separator placed between the two halves of the two-part summaries (heart rate and SpO2,
     * systolic and diastolic, time and distance). It is appended after the first span closes, so
     * it is never coloured.
     */
    private static final String COMMA = ", ";

    /**
     * Modulus used to turn a record's creation time into a phrasing index. It must equal the
     * length of every SPO_ANALYSIS_* and ALCOHOL_RESULT_ANALYSIS_* array, each of which holds
     * three entries, so the index stays in 0..2.
     */
    public static final int MAX_CONTENT_CHOICE = 3;

    /**
     * Alternative wordings of the same SpO2/heart-rate verdict. getSPOTestAnalysis indexes one of
     * these four arrays with rdindex once it has chosen the bucket.
     */
    private static final int[] SPO_ANALYSIS_CONTENT_TIRED = { R.string.text_vigor_index_analysis_content_tired1, R.string.text_vigor_index_analysis_content_tired2, R.string.text_vigor_index_analysis_content_tired3 };
    private static final int[] SPO_ANALYSIS_CONTENT_EXCELLENT = { R.string.text_vigor_index_analysis_content_excellent1, R.string.text_vigor_index_analysis_content_excellent2, R.string.text_vigor_index_analysis_content_excellent3 };
    private static final int[] SPO_ANALYSIS_CONTENT_NORMAL = { R.string.text_vigor_index_analysis_content_normal1, R.string.text_vigor_index_analysis_content_normal2, R.string.text_vigor_index_analysis_content_normal3 };
    private static final int[] SPO_ANALYSIS_CONTENT_NOTGOOD = { R.string.text_vigor_index_analysis_content_not_good1, R.string.text_vigor_index_analysis_content_not_good2, R.string.text_vigor_index_analysis_content_not_good3 };

    /**
     * Alcohol wordings, indexed by rdindex in getAlcoholAnalysis. Alcohol level 3 selects HIGH, 2
     * MIDDLE, 1 LOW and 0 LOWER.
     */
    private static final int[] ALCOHOL_RESULT_ANALYSIS_HIGH = { R.string.text_alcohol_result_high1, R.string.text_alcohol_result_high2, R.string.text_alcohol_result_high3 };

    private static final int[] ALCOHOL_RESULT_ANALYSIS_MIDDLE = { R.string.text_alcohol_result_middle1, R.string.text_alcohol_result_middle2, R.string.text_alcohol_result_middle3 };

    private static final int[] ALCOHOL_RESULT_ANALYSIS_LOW = { R.string.text_alcohol_result_low1, R.string.text_alcohol_result_low2, R.string.text_alcohol_result_low3 };
    private static final int[] ALCOHOL_RESULT_ANALYSIS_LOWER = { R.string.text_alcohol_result_pretty_low1, R.string.text_alcohol_result_pretty_low2, R.string.text_alcohol_result_pretty_low3 };

    /**
     * Builds the one-line coloured verdict for any record by dispatching on its type code. It
     * returns null for a null record and also for a type code outside 0..6, because summary keeps
     * its initial null. Each branch casts without checking, so the record's class must match its
     * type code or a ClassCastException follows.
     */
    public static final CharSequence getTestResultDescribe(Context ctx, BaseRecord record) {
        if (record == null) {
            return null;
        }

        CharSequence summary = null;
        int type = record.getRecordType();
        switch (type) {
            case 2:
                // Stature is only needed for the distance estimate. If the user cannot be found it
                // stays 0 and StepRecord.getMileages receives 0.
                String userId = record.getUserId();
                User user = UserManager.getInstance(ctx).getUserById(userId);
                int stature = 0;
                if (user != null) {
                    stature = user.getStature();
                }
                StepRecord sr = (StepRecord) record;
                summary = getStepTestResultDescribe(ctx, sr.getSteps(), sr.getTimeCost(), stature);
                break;
            case 0:
                CardiographRecord cr = (CardiographRecord) record;
                summary = getSPOTestResultDescribe(ctx, cr.getSpoValue(), cr.getHrValue());
                break;
            case 3:
                BloodPressureRecord br = (BloodPressureRecord) record;
                summary = getBPTestResultDescribe(ctx, br.getSystolicValue(), br.getDiastolicValue());
                break;
            case 5:
                EKGRecord er = (EKGRecord) record;
                summary = getEKGTestResultDescribe(ctx, er.getHrValue());
                break;
            case 6:
                CORecord cor = (CORecord) record;
                summary = getAQTestResultDescribe(ctx, cor.getCOValue());
                break;
            case 4:
                String userId2 = record.getUserId();
                User user2 = UserManager.getInstance(ctx).getUserById(userId2);
                // A missing user leaves sex at 0, which makes getBodyFatTestResultDescribe use its
                // sex-0 thresholds of 0.17 to 0.27.
                int sex = 0;
                if (user2 != null) {
                    sex = user2.getUserSex();
                }
                BodyFatRecord bfr = (BodyFatRecord) record;
                summary = getBodyFatTestResultDescribe(ctx, sex, bfr.getAdiposerate());
                break;
            case 1:
                AlcoholRecord ar = (AlcoholRecord) record;
                summary = getAlcoholTestResultDescribe(ctx, ar.getAlcoholValue());
                break;
        }

        return summary;
    }

    /**
     * Classifies a heart rate against a 60..100 band, both ends inclusive as normal. For example,
     * 59 gives the "lower" text, 100 gives "normal" and 101 gives "higher".
     */
    public static final String getEcgResultString(Context ctx, int ecgValue) {
        String value;

        if (ecgValue < 60) {
            value = ctx.getResources().getString(R.string.text_value_lower);
        } else if (ecgValue > 100) {
            value = ctx.getResources().getString(R.string.text_value_higher);
        } else {
            value = ctx.getResources().getString(R.string.text_value_normal);
        }

        // Runs after the band check and overrides it. A reading under 30, such as 25, yields an
        // empty verdict instead of "lower", so the summary shows only the heading.
        if (ecgValue < 30) {
            value = "";
        }

        return value;
    }
    
    /**
     * Uses the same 60..100 band as getEcgResultString but has no under-30 cutoff. A reading of 25
     * still maps to the lower colour.
     */
    public static final int getEcgResultColor(Context ctx, int ecgValue) {
        int color;
        if (ecgValue < 60) {
            color = ctx.getResources().getColor(R.color.value_lower_color);
        } else if (ecgValue > 100) {
            color = ctx.getResources().getColor(R.color.value_higher_color);
        } else {
            color = ctx.getResources().getColor(R.color.value_normal_color);
        }
        return color;
    }

    /**
     * SpO2 has one threshold. Anything below 95 is "lower" and 95 or more, with no upper bound, is
     * "normal", so 94 gives lower and 100 gives normal.
     */
    public static final String getSpo2ResultString(Context ctx, int spo2Value) {
        String value;

        if (spo2Value < 95) {
            value = ctx.getResources().getString(R.string.text_value_lower);
        } else {
            value = ctx.getResources().getString(R.string.text_value_normal);
        }
        // Same override as the heart-rate string: a value under 30 replaces the verdict with an
        // empty string.
        if (spo2Value < 30) {
            value = "";
        }

        return value;
    }
    
    /**
     * Colour counterpart of getSpo2ResultString with the same 95 threshold.
     */
    public static final int getSpo2ResultColor(Context ctx, int spo2Value) {
        int color;
        if (spo2Value < 95) {
            color = ctx.getResources().getColor(R.color.value_lower_color);
        } else {
            color = ctx.getResources().getColor(R.color.value_normal_color);
        }
        return color;
    }

    /**
     * Produces "heading + hr verdict, heading + spo2 verdict", with each verdict wrapped in its
     * own ForegroundColorSpan. The string and colour for each half come from the four get*Result*
     * helpers above.
     */
    public static final CharSequence getSPOTestResultDescribe(Context ctx, int spoValue, int hrValue) {
        String formatHead = ctx.getResources().getString(R.string.ecg_value_head);
        SpannableStringBuilder desc = new SpannableStringBuilder(formatHead);
        // start is taken after the heading is in the builder, so the span that follows covers only
        // the verdict word and not the heading.
        int start = desc.length();
        String str = getEcgResultString(ctx, hrValue);
        int color = getEcgResultColor(ctx, hrValue);
        desc.append(str);
        int end = desc.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended at its end, which is
        // why the comma and the second heading stay uncoloured.
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        desc.append(COMMA);

        formatHead = ctx.getResources().getString(R.string.spo2_value_head);
        desc.append(formatHead);
        // start is measured again after the SpO2 heading, so the second span covers only the SpO2
        // verdict.
        start = desc.length();
        str = getSpo2ResultString(ctx, spoValue);
        color = getSpo2ResultColor(ctx, spoValue);
        desc.append(str);
        end = desc.length();
        span = new ForegroundColorSpan(color);
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return desc;
    }

    /**
     * Maps the alcohol level code 0..3 to a text and colour. Level 0 uses the normal colour, 1 the
     * lower colour, and both 2 and 3 the higher colour.
     */
    public static final CharSequence getAlcoholTestResultDescribe(Context ctx, int alcoholValue) {

        String alcoholhead = ctx.getResources().getString(R.string.alcohol_value_head);
        SpannableStringBuilder desc = new SpannableStringBuilder(alcoholhead);
        int start = desc.length();
        String str = null;
        int color;
        switch (alcoholValue) {
            case 0:
                str = ctx.getResources().getString(R.string.alcohol_value_lower);
                color = ctx.getResources().getColor(R.color.value_normal_color);
                break;
            case 1:
                str = ctx.getResources().getString(R.string.alcohol_value_low);
                color = ctx.getResources().getColor(R.color.value_lower_color);
                break;
            case 2:
                str = ctx.getResources().getString(R.string.alcohol_value_middle);
                color = ctx.getResources().getColor(R.color.value_higher_color);
                break;
            case 3:
                str = ctx.getResources().getString(R.string.alcohol_value_high);
                color = ctx.getResources().getColor(R.color.value_higher_color);
                break;
            // Any other level returns null rather than a heading with no verdict.
            // getTestResultDescribe passes that null through.
            default:
                return null;
        }
        desc.append(str);
        int end = desc.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return desc;
    }

    /**
     * Air-quality code from CORecord.getCOValue(): 0 good (normal colour), 1 bad (lower colour), 2
     * dangerous (higher colour).
     */
    public static final CharSequence getAQTestResultDescribe(Context ctx, int aqValue) {
        String aqhead = ctx.getResources().getString(R.string.aq_value_head);
        SpannableStringBuilder desc = new SpannableStringBuilder(aqhead);
        int start = desc.length();
        String str = null;
        int color;
        switch (aqValue) {
            case 0:
                str = ctx.getResources().getString(R.string.aq_value_good);
                color = ctx.getResources().getColor(R.color.value_normal_color);
                break;
            case 1:
                str = ctx.getResources().getString(R.string.aq_value_bad);
                color = ctx.getResources().getColor(R.color.value_lower_color);
                break;
            case 2:
                str = ctx.getResources().getString(R.string.aq_value_dangerous);
                color = ctx.getResources().getColor(R.color.value_higher_color);
                break;
            // Codes outside 0..2 return null instead of the bare heading.
            default:
                return null;
        }
        desc.append(str);
        int end = desc.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return desc;
    }

    /**
     * Two-part blood-pressure summary. The systolic band is 110..130 and the diastolic band is
     * 70..85, both inclusive. getResultMood and getResultFlowMood count out-of-band readings
     * against the same thresholds.
     */
    public static final CharSequence getBPTestResultDescribe(Context ctx, int systolicValue, int diastolicValue) {
        String systolichead = ctx.getResources().getString(R.string.bp_systolic_value_head);
        SpannableStringBuilder desc = new SpannableStringBuilder(systolichead);
        int start = desc.length();
        String str = null;
        int color;
        // For example, 105 gives lower, 120 normal and 140 higher.
        if (systolicValue < 110) {
            str = ctx.getResources().getString(R.string.text_value_lower);
            color = ctx.getResources().getColor(R.color.value_lower_color);
        } else if (systolicValue > 130) {
            str = ctx.getResources().getString(R.string.text_value_higher);
            color = ctx.getResources().getColor(R.color.value_higher_color);
        } else {
            str = ctx.getResources().getString(R.string.text_value_normal);
            color = ctx.getResources().getColor(R.color.value_normal_color);
        }
        desc.append(str);
        int end = desc.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        desc.append(COMMA);

        String diastolichead = ctx.getResources().getString(R.string.bp_diastolic_value_head);
        desc.append(diastolichead);
        // start is reset after the diastolic heading is appended, so the second span covers only
        // the diastolic verdict.
        start = desc.length();
        str = null;
        // For example, a diastolic reading of 90 exceeds 85 and gives the higher text and colour,
        // while 70 and 85 both count as normal.
        if (diastolicValue < 70) {
            str = ctx.getResources().getString(R.string.text_value_lower);
            color = ctx.getResources().getColor(R.color.value_lower_color);
        } else if (diastolicValue > 85) {
            str = ctx.getResources().getString(R.string.text_value_higher);
            color = ctx.getResources().getColor(R.color.value_higher_color);
        } else {
            str = ctx.getResources().getString(R.string.text_value_normal);
            color = ctx.getResources().getColor(R.color.value_normal_color);
        }
        desc.append(str);
        end = desc.length();
        span = new ForegroundColorSpan(color);
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return desc;
    }

    /**
     * adiposerateValue is a fraction, so 0.25 means 25%. The normal band depends on the sex code:
     * 0.17..0.27 for 0, and 0.14..0.24 for any other value.
     */
    public static final CharSequence getBodyFatTestResultDescribe(Context ctx, int sex, float adiposerateValue) {
        String headString = ctx.getResources().getString(R.string.bodyfat_value_head);
        SpannableStringBuilder desc = new SpannableStringBuilder(headString);
        int start = desc.length();
        String str = null;
        int color;

        // Only the code 0 selects the first band; every non-zero sex falls to the else branch. For
        // example, 0.25 is normal with sex 0 but higher with sex 1.
        if (sex == 0) {
            if (adiposerateValue < 0.17f) {
                str = ctx.getResources().getString(R.string.text_value_lower);
                color = ctx.getResources().getColor(R.color.value_lower_color);
            } else if (adiposerateValue > 0.27f) {
                str = ctx.getResources().getString(R.string.text_value_higher);
                color = ctx.getResources().getColor(R.color.value_higher_color);
            } else {
                str = ctx.getResources().getString(R.string.text_value_normal);
                color = ctx.getResources().getColor(R.color.value_normal_color);
            }
        } else {
            if (adiposerateValue < 0.14f) {
                str = ctx.getResources().getString(R.string.text_value_lower);
                color = ctx.getResources().getColor(R.color.value_lower_color);
            } else if (adiposerateValue > 0.24f) {
                str = ctx.getResources().getString(R.string.text_value_higher);
                color = ctx.getResources().getColor(R.color.value_higher_color);
            } else {
                str = ctx.getResources().getString(R.string.text_value_normal);
                color = ctx.getResources().getColor(R.color.value_normal_color);
            }
        }

        desc.append(str);
        int end = desc.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return desc;
    }

    /**
     * Single-part heart-rate summary using the same inclusive 60..100 band as getEcgResultString.
     * Unlike that helper, it does not blank readings below 30.
     */
    public static final CharSequence getEKGTestResultDescribe(Context ctx, int hrValue) {
        String formatHead = ctx.getResources().getString(R.string.ecg_value_head);
        SpannableStringBuilder desc = new SpannableStringBuilder(formatHead);
        int start = desc.length();
        String str = null;
        int color;
        if (hrValue < 60) {
            str = ctx.getResources().getString(R.string.text_value_lower);
            color = ctx.getResources().getColor(R.color.value_lower_color);
        } else if (hrValue > 100) {
            str = ctx.getResources().getString(R.string.text_value_higher);
            color = ctx.getResources().getColor(R.color.value_higher_color);
        } else {
            str = ctx.getResources().getString(R.string.text_value_normal);
            color = ctx.getResources().getColor(R.color.value_normal_color);
        }
        desc.append(str);
        int end = desc.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return desc;
    }

    /**
     * Builds "time heading + value + unit, mileage heading + value + unit" for a step record. Only
     * the numeric values are coloured, using the fixed step colour.
     */
    public static final CharSequence getStepTestResultDescribe(Context ctx, int stepValue, int stepTime, int stature) {
        // A negative step count or time returns null before any resources are read.
        if (stepValue < 0 || stepTime < 0) {
            return null;
        }
        SpannableStringBuilder desc = new SpannableStringBuilder(ctx.getResources().getString(R.string.step_time_value_head));
        int color = ctx.getResources().getColor(R.color.value_step_color);

        int start = desc.length();
        int end;
        // Times over 60 are divided by 60 and shown in hours with one decimal, truncated rather
        // than rounded. For 135: 2.25 gives "2" + "." + (int)(22.5) % 10 = 2, so "2.2". For 119:
        // 1.98 gives "1.9". A time of exactly 60 stays in minutes.
        if (stepTime > 60) {
            float time = stepTime / 60.0f;
            String timestr = "" + (int) time;
            timestr = timestr + ".";
            // The cast binds before %, and % binds before the string +, so this appends the single
            // tenths digit of time.
            timestr = timestr + (int) (time * 10) % 10;
            desc.append(timestr);
            end = desc.length();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.append(ctx.getResources().getString(R.string.time_hour));
        } else {
            // A time of 60 or less is shown as a whole number with the minute label.
            String timestr = Integer.toString(stepTime);
            desc.append(timestr);
            end = desc.length();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.append(ctx.getResources().getString(R.string.time_minute));
        }

        desc.append(COMMA);

        desc.append(ctx.getResources().getString(R.string.step_mileage_value_head));
        // The mileage comes from StepRecord.getMileages and is truncated to int before the unit is
        // chosen.
        int mileage = (int) StepRecord.getMileages(stepValue, stature);
        start = desc.length();
        // Above 1000 the value is shown in km with one truncated decimal, the same way as the
        // hours. For 2567: 2.567 gives "2" + "." + 25 % 10, so "2.5". Exactly 1000 stays "1000"
        // with the metre label.
        if (mileage > 1000) {
            float kms = mileage / 1000.0f;
            String mileageStr = "" + (int) kms;
            mileageStr = mileageStr + ".";
            mileageStr = mileageStr + (int) (kms * 10) % 10;
            desc.append(mileageStr);
            end = desc.length();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.append(ctx.getResources().getString(R.string.step_km));
        } else {
            String mileageStr = Integer.toString(mileage);
            desc.append(mileageStr);
            end = desc.length();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            desc.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.append(ctx.getResources().getString(R.string.step_m));
        }

        return desc;
    }

    /**
     * Chooses a mood face drawable ID from the faces_feed_09 to faces_feed_12 set, following the
     * same bucketing the text helpers use. It returns 0 for a null record or an unknown type code,
     * so callers must treat 0 as "no image".
     */
    public static int getResultMood(Context ctx, BaseRecord record) {
        if (record == null) {
            return 0;
        }

        int mood = 0;
        int type = record.getRecordType();
        switch (type) {
            // Step records always get the top face, whatever their values.
            case 2:
                StepRecord sr = (StepRecord) record;
                mood = R.drawable.faces_feed_09_pumpedup;
                break;
            case 0:
                CardiographRecord cr = (CardiographRecord) record;
                int hrvalue = cr.getHrValue();
                int spovalue = cr.getSpoValue();
                int hrlevel = 0;
                // Heart-rate level: 60..90 is 2, 91..100 or 50..59 is 1, and everything else is 0.
                // For example, 95 gives 1 and 45 gives 0.
                if (hrvalue >= 60 && hrvalue <= 90) {
                    hrlevel = 2;
                } else if ((hrvalue > 90 && hrvalue <= 100) || (hrvalue < 60 && hrvalue >= 50)) {
                    hrlevel = 1;
                } else if (hrvalue < 50 || hrvalue > 100) {
                    hrlevel = 0;
                }
                int spolevel = 0;
                // SpO2 level: below 92 is 0, 92..94 is 1, 95..100 is 2. Values above 100 match no
                // branch and keep the initial 0.
                if (spovalue < 92) {
                    spolevel = 0;
                } else if (spovalue < 95) {
                    spolevel = 1;
                } else if (spovalue <= 100) {
                    spolevel = 2;
                }

                // A level of 0 on either reading forces the lowest face. Otherwise, for example,
                // hr 95 (level 1) with spo 97 (level 2) gives the "fine" face, and hr 95 with spo
                // 93 gives "meh".
                if (spolevel == 0 || hrlevel == 0) {
                    // tired
                    mood = R.drawable.faces_feed_12_done;
                } else if (spolevel == 2) {
                    if (hrlevel == 2) {
                        // excellent
                        mood = R.drawable.faces_feed_09_pumpedup;
                    } else {
                        // normal
                        mood = R.drawable.faces_feed_10_fine;
                    }
                } else if (spolevel == 1) {
                    if (hrlevel == 2) {
                        // normal
                        mood = R.drawable.faces_feed_10_fine;
                    } else {
                        // notgood
                        mood = R.drawable.faces_feed_11_meh;
                    }
                }

                break;
            case 3:
                BloodPressureRecord br = (BloodPressureRecord) record;
                int systolicvalue = br.getSystolicValue();
                int diastolicvalue = br.getDiastolicValue();
                int level = 0;

                // level counts how many of the two readings fall outside their bands, so it ends
                // as 0, 1 or 2. For example, 120/90 gives 1.
                if (systolicvalue < 110 || systolicvalue > 130) {
                    ++level;
                }

                if (diastolicvalue < 70 || diastolicvalue > 85) {
                    ++level;
                }

                if (level == 0) {
                    // normal
                    mood = R.drawable.faces_feed_09_pumpedup;
                } else if (level == 1) {
                    // notgood
                    mood = R.drawable.faces_feed_11_meh;
                } else {
                    // bad
                    mood = R.drawable.faces_feed_12_done;
                }
                break;
            case 5:
                EKGRecord er = (EKGRecord) record;
                int ekgvalue = er.getHrValue();
                // Both bounds are strict here, so only 61..99 counts as normal. A rate of exactly
                // 60 or 100 gets the "meh" face.
                if (ekgvalue > 60 && ekgvalue < 100) {
                    // normal
                    mood = R.drawable.faces_feed_09_pumpedup;
                } else {
                    // notgood
                    mood = R.drawable.faces_feed_11_meh;
                }
                break;
            case 6:
                CORecord cor = (CORecord) record;
                int aqvalue = cor.getCOValue();
                // Code 0 is best and 1 middling. Every other value, including negatives and codes
                // above 2, falls to the worst face.
                if (aqvalue == 0) {
                    // normal
                    mood = R.drawable.faces_feed_09_pumpedup;
                } else if (aqvalue == 1) {
                    // notgood
                    mood = R.drawable.faces_feed_11_meh;
                } else {
                    // bad
                    mood = R.drawable.faces_feed_12_done;
                }
                break;
            case 4:
                String userId = record.getUserId();
                User user = UserManager.getInstance(ctx).getUserById(userId);
                int sex = 0;
                if (user != null) {
                    sex = user.getUserSex();
                }
                BodyFatRecord bfr = (BodyFatRecord) record;
                float adiposerate = bfr.getAdiposerate();
                // Same per-sex bands as getBodyFatTestResultDescribe, collapsed to in-band versus
                // out-of-band. A missing user is treated as sex 0.
                if (sex == 0) {
                    if (adiposerate < 0.17f || adiposerate > 0.27f) {
                        // notgood
                        mood = R.drawable.faces_feed_11_meh;
                    } else {
                        // normal
                        mood = R.drawable.faces_feed_09_pumpedup;
                    }
                } else {
                    if (adiposerate < 0.14f || adiposerate > 0.24f) {
                        // notgood
                        mood = R.drawable.faces_feed_11_meh;
                    } else {
                        // normal
                        mood = R.drawable.faces_feed_09_pumpedup;
                    }
                }
                break;
            case 1:
                AlcoholRecord ar = (AlcoholRecord) record;
                int alcoholvalue = ar.getAlcoholValue();
                // Levels 0..2 each have a face. Any other value, including 3 and negatives, gets
                // the worst face.
                if (alcoholvalue == 0) {
                    // normal
                    mood = R.drawable.faces_feed_09_pumpedup;
                } else if (alcoholvalue == 1) {
                    // normal
                    mood = R.drawable.faces_feed_10_fine;
                } else if (alcoholvalue == 2) {
                    // notgood
                    mood = R.drawable.faces_feed_11_meh;
                } else {
                    // bad
                    mood = R.drawable.faces_feed_12_done;
                }
                break;
        }

        return mood;
    }

    /**
     * Same bucketing as getResultMood, but it returns drawables from the faces_feed_01 to
     * faces_feed_08 set. Some buckets map differently: normal blood pressure, EKG and CO use the
     * "yeah" face, and out-of-band body fat uses "dragging" instead of "meh". It also returns 0
     * when nothing matches.
     */
    public static int getResultFlowMood(Context ctx, BaseRecord record) {
        if (record == null) {
            return 0;
        }

        int mood = 0;
        int type = record.getRecordType();
        switch (type) {
            case 2:
                StepRecord sr = (StepRecord) record;
                // As in getResultMood, step records always get the top face of this set.
                mood = R.drawable.faces_feed_02_pumpedup;
                break;
            case 0:
                CardiographRecord cr = (CardiographRecord) record;
                int hrvalue = cr.getHrValue();
                int spovalue = cr.getSpoValue();
                int hrlevel = 0;
                if (hrvalue >= 60 && hrvalue <= 90) {
                    hrlevel = 2;
                } else if ((hrvalue > 90 && hrvalue <= 100) || (hrvalue < 60 && hrvalue >= 50)) {
                    hrlevel = 1;
                } else if (hrvalue < 50 || hrvalue > 100) {
                    hrlevel = 0;
                }
                int spolevel = 0;
                if (spovalue < 92) {
                    spolevel = 0;
                } else if (spovalue < 95) {
                    spolevel = 1;
                } else if (spovalue <= 100) {
                    spolevel = 2;
                }

                // Same hr/SpO2 level combination as in getResultMood, mapped to this set's
                // exhausted, pumped-up, fine and meh faces.
                if (spolevel == 0 || hrlevel == 0) {
                    // tired
                    mood = R.drawable.faces_feed_07_exhausted;
                } else if (spolevel == 2) {
                    if (hrlevel == 2) {
                        // excellent
                        mood = R.drawable.faces_feed_02_pumpedup;
                    } else {
                        // normal
                        mood = R.drawable.faces_feed_04_fine;
                    }
                } else if (spolevel == 1) {
                    if (hrlevel == 2) {
                        // normal
                        mood = R.drawable.faces_feed_04_fine;
                    } else {
                        // notgood
                        mood = R.drawable.faces_feed_05_meh;
                    }
                }

                break;
            case 3:
                BloodPressureRecord br = (BloodPressureRecord) record;
                int systolicvalue = br.getSystolicValue();
                int diastolicvalue = br.getDiastolicValue();
                int level = 0;

                if (systolicvalue < 110 || systolicvalue > 130) {
                    ++level;
                }

                if (diastolicvalue < 70 || diastolicvalue > 85) {
                    ++level;
                }

                // With no out-of-band readings the "yeah" face is shown, with one the "meh" face,
                // and with both the "done" face.
                if (level == 0) {
                    // normal
                    mood = R.drawable.faces_feed_01_yeah;
                } else if (level == 1) {
                    // notgood
                    mood = R.drawable.faces_feed_05_meh;
                } else {
                    // bad
                    mood = R.drawable.faces_feed_08_done;
                }
                break;
            case 5:
                EKGRecord er = (EKGRecord) record;
                int ekgvalue = er.getHrValue();
                // As in getResultMood, only 61..99 counts as normal.
                if (ekgvalue > 60 && ekgvalue < 100) {
                    // normal
                    mood = R.drawable.faces_feed_01_yeah;
                } else {
                    // notgood
                    mood = R.drawable.faces_feed_05_meh;
                }
                break;
            case 6:
                CORecord cor = (CORecord) record;
                int aqvalue = cor.getCOValue();
                if (aqvalue == 0) {
                    // normal
                    mood = R.drawable.faces_feed_01_yeah;
                } else if (aqvalue == 1) {
                    // notgood
                    mood = R.drawable.faces_feed_05_meh;
                } else {
                    // bad
                    mood = R.drawable.faces_feed_08_done;
                }
                break;
            case 4:
                String userId = record.getUserId();
                User user = UserManager.getInstance(ctx).getUserById(userId);
                int sex = 0;
                if (user != null) {
                    sex = user.getUserSex();
                }
                BodyFatRecord bfr = (BodyFatRecord) record;
                float adiposerate = bfr.getAdiposerate();
                if (sex == 0) {
                    // A body-fat rate outside the band for the user's sex gets the "dragging"
                    // face; anything inside gets "yeah".
                    if (adiposerate < 0.17f || adiposerate > 0.27f) {
                        // notgood
                        mood = R.drawable.faces_feed_06_dragging;
                    } else {
                        // normal
                        mood = R.drawable.faces_feed_01_yeah;
                    }
                } else {
                    if (adiposerate < 0.14f || adiposerate > 0.24f) {
                        // notgood
                        mood = R.drawable.faces_feed_06_dragging;
                    } else {
                        // normal
                        mood = R.drawable.faces_feed_01_yeah;
                    }
                }
                break;
            case 1:
                AlcoholRecord ar = (AlcoholRecord) record;
                int alcoholvalue = ar.getAlcoholValue();
                // Alcohol levels map to four faces, and every value other than 0, 1 or 2 lands on
                // the exhausted face.
                if (alcoholvalue == 0) {
                    // pumpedup
                    mood = R.drawable.faces_feed_02_pumpedup;
                } else if (alcoholvalue == 1) {
                    // fine
                    mood = R.drawable.faces_feed_04_fine;
                } else if (alcoholvalue == 2) {
                    // meh
                    mood = R.drawable.faces_feed_05_meh;
                } else {
                    // exhausted
                    mood = R.drawable.faces_feed_07_exhausted;
                }
                break;
        }

        return mood;
    }

    /**
     * Returns a longer analysis text for a record, or null for a null record, a step record or an
     * unknown type code.
     */
    public static final CharSequence getTestAnalysis(Context ctx, BaseRecord record) {
        if (record == null) {
            return null;
        }

        CharSequence analysis = null;
        int type = record.getRecordType();
        int rdindex = 0;
        switch (type) {
            case 2:
                break;
            case 0:
                CardiographRecord cr = (CardiographRecord) record;
                // The phrasing index is the record's creation time modulo 3. A given record
                // therefore always shows the same wording, while different records vary. For
                // example, a timestamp of 1000 gives 1000 % 3 = 1, which selects the second
                // phrasing.
                rdindex = (int) (record.getCreateTimeMS() % MAX_CONTENT_CHOICE);
                analysis = getSPOTestAnalysis(ctx, cr.getSpoValue(), cr.getHrValue(), rdindex);
                break;
            case 3:
                BloodPressureRecord br = (BloodPressureRecord) record;
                analysis = getBPTestAnalysis(ctx, br.getSystolicValue(), br.getDiastolicValue());
                break;
            case 5:
                EKGRecord er = (EKGRecord) record;
                analysis = getEKGTestAnalysis(ctx, er.getHrValue());
                break;
            case 6:
                CORecord ar = (CORecord) record;
                analysis = getAQTestAnalysis(ctx, ar.getCOValue());
                break;
            case 4:
                String userId = record.getUserId();
                User user = UserManager.getInstance(ctx).getUserById(userId);
                int sex = 0;
                if (user != null) {
                    sex = user.getUserSex();
                }
                BodyFatRecord bfr = (BodyFatRecord) record;
                analysis = getBodyfatTestAnalysis(ctx, sex, bfr.getAdiposerate());
                break;
            case 1:
                AlcoholRecord aoR = (AlcoholRecord) record;
                // Alcohol uses the same time-based index to pick among its three phrasings.
                rdindex = (int) (record.getCreateTimeMS() % MAX_CONTENT_CHOICE);
                analysis = getAlcoholAnalysis(ctx, aoR.getAlcoholValue(), rdindex);
                break;
        }

        return analysis;
    }

    /**
     * Places the two readings in the same level buckets as getResultMood, then reads the phrasing
     * at rdindex from the matching array. rdindex must lie in 0..MAX_CONTENT_CHOICE-1.
     */
    public static final CharSequence getSPOTestAnalysis(Context ctx, int spoValue, int hrValue, int rdindex) {
        int hrvalue = hrValue;
        int spovalue = spoValue;
        int hrlevel = 0;
        if (hrvalue >= 60 && hrvalue <= 90) {
            hrlevel = 2;
        } else if ((hrvalue > 90 && hrvalue <= 100) || (hrvalue < 60 && hrvalue >= 50)) {
            hrlevel = 1;
        } else if (hrvalue < 50 || hrvalue > 100) {
            hrlevel = 0;
        }
        int spolevel = 0;
        if (spovalue < 92) {
            spolevel = 0;
        } else if (spovalue < 95) {
            spolevel = 1;
        } else if (spovalue <= 100) {
            spolevel = 2;
        }

        int spo_analysis_content_id = 0;

        // The bucket is chosen the same way as the mood faces: a 0 level on either reading gives
        // "tired", 2/2 gives "excellent", 2/1 and 1/2 give "normal", and 1/1 gives "not good".
        if (spolevel == 0 || hrlevel == 0) {
            // tired
            spo_analysis_content_id = SPO_ANALYSIS_CONTENT_TIRED[rdindex];
        } else if (spolevel == 2) {
            if (hrlevel == 2) {
                // excellent
                spo_analysis_content_id = SPO_ANALYSIS_CONTENT_EXCELLENT[rdindex];
            } else {
                // normal
                spo_analysis_content_id = SPO_ANALYSIS_CONTENT_NORMAL[rdindex];
            }
        } else if (spolevel == 1) {
            if (hrlevel == 2) {
                // normal
                spo_analysis_content_id = SPO_ANALYSIS_CONTENT_NORMAL[rdindex];
            } else {
                // notgood
                spo_analysis_content_id = SPO_ANALYSIS_CONTENT_NOTGOOD[rdindex];
            }
        }
        return ctx.getResources().getString(
                spo_analysis_content_id);
    }

    /**
     * Picks the alcohol phrasing for level 0..3 at position rdindex. Level 0 reads from the LOWER
     * array and level 3 from HIGH.
     */
    public static final CharSequence getAlcoholAnalysis(Context ctx, int alcoholValue, int rdindex) {
        int alcohol_analysis_id = 0;
        switch (alcoholValue) {
            case 0:
                alcohol_analysis_id = ALCOHOL_RESULT_ANALYSIS_LOWER[rdindex];
                break;
            case 1:
                alcohol_analysis_id = ALCOHOL_RESULT_ANALYSIS_LOW[rdindex];
                break;
            case 2:
                alcohol_analysis_id = ALCOHOL_RESULT_ANALYSIS_MIDDLE[rdindex];
                break;
            case 3:
                alcohol_analysis_id = ALCOHOL_RESULT_ANALYSIS_HIGH[rdindex];
                break;
        }
        return ctx.getResources().getString(alcohol_analysis_id);
    }

    /**
     * One fixed air-quality analysis string per code 0..2. Any other code returns null.
     */
    public static final CharSequence getAQTestAnalysis(Context ctx, int aqValue) {
        String aqString = null;
        switch (aqValue) {
            case 0:
                aqString = ctx.getResources().getString(R.string.text_aq_result_good);
                break;
            case 1:
                aqString = ctx.getResources().getString(R.string.text_aq_result_bad);
                break;
            case 2:
                aqString = ctx.getResources().getString(R.string.text_aq_result_dangerous);
                break;
        }
        return aqString;
    }

    public static final CharSequence getBPTestAnalysis(Context ctx, int systolicValue, int diastolicValue) {
        return null;
    }

    public static final CharSequence getBodyfatTestAnalysis(Context ctx, int sex, float adiposerateValue) {
        return null;
    }

    public static final CharSequence getEKGTestAnalysis(Context ctx, int hrvalue) {
        return null;
    }

    /**
     * Dispatches to the advice helpers exactly as getTestAnalysis does, but without a phrasing
     * index because each bucket has only one advice string.
     */
    public static final CharSequence getResultSuggestion(Context ctx, BaseRecord record) {
        if (record == null) {
            return null;
        }

        CharSequence suggestion = null;
        int type = record.getRecordType();
        switch (type) {
            // Step records have no advice, so suggestion stays null.
            case 2:
                break;
            case 0:
                CardiographRecord cr = (CardiographRecord) record;
                suggestion = getSPOResultSuggestion(ctx, cr.getSpoValue(), cr.getHrValue());
                break;
            case 3:
                BloodPressureRecord br = (BloodPressureRecord) record;
                suggestion = getBPResultSuggestion(ctx, br.getSystolicValue(), br.getDiastolicValue());
                break;
            case 5:
                EKGRecord er = (EKGRecord) record;
                suggestion = getEKGResultSuggestion(ctx, er.getHrValue());
                break;
            case 6:
                CORecord ar = (CORecord) record;
                suggestion = getAQResultSuggestion(ctx, ar.getCOValue());
                break;
            case 4:
                String userId = record.getUserId();
                User user = UserManager.getInstance(ctx).getUserById(userId);
                int sex = 0;
                if (user != null) {
                    sex = user.getUserSex();
                }
                BodyFatRecord bfr = (BodyFatRecord) record;
                suggestion = getBodyfatResultSuggestion(ctx, sex, bfr.getAdiposerate());
                break;
            case 1:
                AlcoholRecord aoR = (AlcoholRecord) record;
                suggestion = getAlcoholResultSuggestion(ctx, aoR.getAlcoholValue());
                break;
        }

        return suggestion;
    }

    /**
     * Uses the same level buckets as getSPOTestAnalysis, mapped to one advice string each. Because
     * the SpO2 level can only be 0, 1 or 2, one of the branches always assigns retValue.
     */
    public static final CharSequence getSPOResultSuggestion(Context ctx, int spoValue, int hrValue) {
        String retValue = null;
        int hrvalue = hrValue;
        int spovalue = spoValue;
        int hrlevel = 0;
        if (hrvalue >= 60 && hrvalue <= 90) {
            hrlevel = 2;
        } else if ((hrvalue > 90 && hrvalue <= 100) || (hrvalue < 60 && hrvalue >= 50)) {
            hrlevel = 1;
        } else if (hrvalue < 50 || hrvalue > 100) {
            hrlevel = 0;
        }
        int spolevel = 0;
        if (spovalue < 92) {
            spolevel = 0;
        } else if (spovalue < 95) {
            spolevel = 1;
        } else if (spovalue <= 100) {
            spolevel = 2;
        }

        if (spolevel == 0 || hrlevel == 0) {
            // tired
            retValue = ctx.getResources().getString(R.string.text_vigor_index_advise_content_tired);
        } else if (spolevel == 2) {
            if (hrlevel == 2) {
                // excellent
                retValue = ctx.getResources().getString(R.string.text_vigor_index_advise_content_excellent);
            } else {
                // normal
                retValue = ctx.getResources().getString(R.string.text_vigor_index_advise_content_normal);
            }
        } else if (spolevel == 1) {
            if (hrlevel == 2) {
                // normal
                retValue = ctx.getResources().getString(R.string.text_vigor_index_advise_content_normal);
            } else {
                // notgood
                retValue = ctx.getResources().getString(R.string.text_vigor_index_advise_content_not_good);
            }
        }

        return retValue;
    }

    /**
     * One advice string for each alcohol level 0..3. Other values return null.
     */
    public static final CharSequence getAlcoholResultSuggestion(Context ctx, int alcoholValue) {
        String retValue = null;
        switch (alcoholValue) {
            case 0:
                retValue = ctx.getResources().getString(R.string.text_alcohol_propose_pretty_low);
                break;
            case 1:
                retValue = ctx.getResources().getString(R.string.text_alcohol_propose_low);
                break;
            case 2:
                retValue = ctx.getResources().getString(R.string.text_alcohol_propose_middle);
                break;
            case 3:
                retValue = ctx.getResources().getString(R.string.text_alcohol_propose_high);
                break;
        }
        return retValue;
    }

    /**
     * One advice string for each air-quality code 0..2. Other values return null.
     */
    public static final CharSequence getAQResultSuggestion(Context ctx, int aqValue) {
        String aqString = null;
        switch (aqValue) {
            case 0:
                aqString = ctx.getResources().getString(R.string.text_aq_propose_good);
                break;
            case 1:
                aqString = ctx.getResources().getString(R.string.text_aq_propose_bad);
                break;
            case 2:
                aqString = ctx.getResources().getString(R.string.text_aq_propose_dangerous);
                break;
        }
        return aqString;
    }

    public static final CharSequence getBPResultSuggestion(Context ctx, int systolicValue, int diastolicValue) {
        return null;
    }

    public static final CharSequence getBodyfatResultSuggestion(Context ctx, int sex, float adiposerateValue) {
        return null;
    }

    public static final CharSequence getEKGResultSuggestion(Context ctx, int hrvalue) {
        return null;
    }

    /**
     * Plain-text form of the alcohol verdict, without the heading or colour. The -1 starting value
     * marks an unmatched level.
     */
    public static final String getAlcoholResult(Context ctx, int alcoholValue) {
        int resultTextId = -1;

        switch (alcoholValue) {
            case 0:
                resultTextId = R.string.alcohol_value_lower;
                break;
            case 1:
                resultTextId = R.string.alcohol_value_low;
                break;
            case 2:
                resultTextId = R.string.alcohol_value_middle;
                break;
            case 3:
                resultTextId = R.string.alcohol_value_high;
                break;
        }

        // Generated resource IDs are positive, so the > 0 test separates a matched level from the
        // -1 marker and returns null for anything outside 0..3.
        return resultTextId > 0 ? ctx.getResources().getString(resultTextId) : null;
    }

    /**
     * Plain-text air-quality verdict for codes 0..2, using the same -1 marker scheme as
     * getAlcoholResult.
     */
    public static final String getAQResult(Context ctx, int aqValue) {
        int resultTextId = -1;

        switch (aqValue) {
            case 0:
                resultTextId = R.string.aq_value_good;
                break;
            case 1:
                resultTextId = R.string.aq_value_bad;
                break;
            case 2:
                resultTextId = R.string.aq_value_dangerous;
                break;
        }

        // An unmatched code keeps -1, so the method returns null without a resource lookup.
        return resultTextId > 0 ? ctx.getResources().getString(resultTextId) : null;
    }

    /**
     * Maps the alcohol level to its illustration drawable. Level 2 uses the "high" picture and
     * level 3 the "higher" picture.
     */
    public static final int getAlcoholCartoonId(int alcoholValue) {
        int cartoonId = -1;
        switch (alcoholValue) {
            case 0:
                cartoonId = R.drawable.alcohol_cartoon_lower;
                break;
            case 1:
                cartoonId = R.drawable.alcohol_cartoon_low;
                break;
            case 2:
                cartoonId = R.drawable.alcohol_cartoon_high;
                break;
            case 3:
                cartoonId = R.drawable.alcohol_cartoon_higher;
                break;
        }

        // -1 is returned for any level outside 0..3, so callers must check for it before setting
        // an image resource.
        return cartoonId;
    }
}
