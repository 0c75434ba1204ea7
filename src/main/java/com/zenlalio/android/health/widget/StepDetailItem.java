/*
 * Shows one labelled statistic row (icon, title, a value cell and up to five unit cells) whose
 * kind is fixed by an integer attribute read once in the constructor. The constructor reads that
 * attribute into type and then calls init(), which inflates the row layout, binds the child views
 * and fills in placeholders for that kind. setData() later switches on the same type to turn a raw
 * string into display text: plain numbers pass through StringUtils.getSpaceString, while the time
 * kinds (1, 6, 9) parse a long and split it into parts with DateUtils. No other code in the class
 * changes type, so a row keeps its kind for its whole life.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.StringUtils;

public class StepDetailItem extends LinearLayout {
    private Context mContext;
    private ImageView iconImgView;
    private TextView titleTxtView;
    private TextView contentTxtView;
    private TextView unitTxtView1;
    private TextView unitTxtView2;
    private TextView unitTxtView3;
    private TextView unitTxtView4;
    private TextView unitTxtView5;
    /**
     * Selects which metric the row shows (0 to 9). init() and setData() both switch on it, so a
     * value outside 0 to 9 leaves the inflated layout's default text in place and makes setData()
     * do nothing.
     */
    private int type = 0;
    //初始化数据
    private String init = " 0 ";
    /**
     * Two-digit placeholder for the hour, minute and second cells of the time kinds.
     */
    private String initTime = "00";

    public StepDetailItem(Context context) {
        this(context, null);
    }

    public StepDetailItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepDetailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.StepDetailItem);
        // Index 0 of the StepDetailItem styleable, defaulting to 0 (the calorie row) when the
        // attribute is absent. It must be read before init(), because init() switches on type.
        type = typedArray.getInt(0, 0);
        // The TypedArray is recycled here and must not be read after this point.
        typedArray.recycle();
        init();
    }

    private void init() {
        // Attaches step_detail_item as children of this LinearLayout. The findViewById calls below
        // search those children, so the inflate has to come first.
        inflate(mContext, R.layout.step_detail_item, this);
        iconImgView = (ImageView) findViewById(R.id.icon_image_view);
        titleTxtView = (TextView) findViewById(R.id.title_text_view);
        contentTxtView = (TextView) findViewById(R.id.content_text_view);
        unitTxtView1 = (TextView) findViewById(R.id.unit_text_view1);
        unitTxtView2 = (TextView) findViewById(R.id.unit_text_view2);
        unitTxtView3 = (TextView) findViewById(R.id.unit_text_view3);
        unitTxtView4 = (TextView) findViewById(R.id.unit_text_view4);
        unitTxtView5 = (TextView) findViewById(R.id.unit_text_view5);
        switch (type) {
        case 0:
            iconImgView.setImageResource(R.drawable.step_detail_item_cal_icon);
            titleTxtView.setText(R.string.text_use_up);
            contentTxtView.setText(init);
            unitTxtView1.setText(R.string.step_calorie);
            break;
        case 1:
            iconImgView.setImageResource(R.drawable.step_detail_item_clock_icon);
            titleTxtView.setText(R.string.text_step_detail_time);
            contentTxtView.setText(initTime);
            // Type 1 lays the cells out as hours : minutes ' seconds '', so the placeholder reads
            // "00 : 00 ' 00 ''".
            unitTxtView1.setText(" : ");
            unitTxtView2.setText(initTime);
            unitTxtView3.setText(" ' ");
            unitTxtView4.setText(initTime);
            unitTxtView5.setText(" ''");
            break;
        case 2:
            iconImgView.setImageResource(R.drawable.step_detail_item_mkilo_icon);
            titleTxtView.setText(R.string.text_step_detail_speed_per_hour);
            contentTxtView.setText(init);
            unitTxtView1.setText(R.string.text_step_detail_average_hour_speed);
            break;
        case 3:
            iconImgView.setImageResource(R.drawable.step_stastic_distance_icon);
            titleTxtView.setText(R.string.text_distance);
            contentTxtView.setText(init);
            unitTxtView1.setText(R.string.step_mileage_km);
            break;
        case 4:
            // Types 4 and 5 set no value or unit here, so both keep the layout's own text until
            // setData() fills them in.
            iconImgView.setImageResource(R.drawable.step_stastic_times_icon);
            titleTxtView.setText(R.string.text_step_static_times);
            break;
        case 5:
            iconImgView.setImageResource(R.drawable.step_stastic_top_speedcon);
            titleTxtView.setText(R.string.text_step_static_max_speeds);
            break;
        case 6:
            iconImgView.setImageResource(R.drawable.step_stastic_avage_speed_icon);
            titleTxtView.setText(R.string.text_step_static_average_pace);
            // The pace kinds use only cells 2 to 5 (minutes and seconds); the value cell and the
            // first unit cell keep their inflated text.
            unitTxtView2.setText(initTime);
            unitTxtView3.setText(" ' ");
            unitTxtView4.setText(initTime);
            unitTxtView5.setText(" ''");
            break;
        case 7:
            iconImgView.setImageResource(R.drawable.step_rank_expend_distance_icon);
            titleTxtView.setText(R.string.step_number_title);
            contentTxtView.setText(init);
            unitTxtView1.setText(R.string.step_unit);
            break;
        // 显示静态下心率
        case 8:
            iconImgView.setImageResource(R.drawable.ic_step_heart_rate);
            titleTxtView.setText(R.string.ecg_value_head);
            // The heart-rate row shows dashes rather than a zero until a reading is supplied.
            contentTxtView.setText("_ _ ");
            unitTxtView1.setText("bpm");
            break;
        case 9:
            iconImgView.setImageResource(R.drawable.step_stastic_avage_speed_icon);
            titleTxtView.setText(R.string.text_step_static_average_time);
            unitTxtView2.setText(initTime);
            unitTxtView3.setText(" ' ");
            unitTxtView4.setText(initTime);
            unitTxtView5.setText(" ''");
            break;
        }
    }

    /**
     * 用于设置页面信息 <br/>
     * @param data
     */
    public void setData(String data) {
        // A null input is ignored, so the row keeps whatever it showed before.
        if(data == null) {
            return;
        }
        switch (type) {
        case 0:// 消耗热量
            // Each number branch also rewrites its unit text, even where init() already set the
            // same text, so every call leaves the value and unit consistent.
            contentTxtView.setText(StringUtils.getSpaceString(data));
            unitTxtView1.setText(R.string.step_calorie);
            break;
        case 1:// 运动时间
            iconImgView.setImageResource(R.drawable.step_detail_item_clock_icon);
            long time;
            try {
                // Non-numeric input throws NumberFormatException, which is caught below, and any
                // cell not yet updated keeps its earlier text. The hour, minute and second strings
                // all come from the same long through the DateUtils two-digit helpers.
                time = Long.parseLong(data);
                String hour = DateUtils.get2Hours(time);
                String minute = DateUtils.get2Minutes(time);
                String second = DateUtils.get2Seconds(time);
                contentTxtView.setText(hour);
                unitTxtView1.setText(" : ");
                unitTxtView2.setText(minute);
                unitTxtView3.setText(" ' ");
                unitTxtView4.setText(second);
                unitTxtView5.setText(" ''");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            break;
        case 2:// 平均时速
            contentTxtView.setText(StringUtils.getSpaceString(data));
            unitTxtView1.setText(R.string.text_step_detail_average_hour_speed);
            break;
        case 3:// 运动里程
            contentTxtView.setText(StringUtils.getSpaceString(data));
            unitTxtView1.setText(R.string.step_mileage_km);
            break;
        // The case order does not affect matching, so type 7 sits among the number cases even
        // though it comes before 4.
        case 7:// 步数
            contentTxtView.setText(StringUtils.getSpaceString(data));
            unitTxtView1.setText(R.string.step_unit);
            break;
        case 4: // 次数
            contentTxtView.setText(StringUtils.getSpaceString(data));
            unitTxtView1.setText(R.string.text_step_times);
            break;
        case 5: // 最大速度
            contentTxtView.setText(StringUtils.getSpaceString(data));
            unitTxtView1.setText(R.string.text_step_detail_average_hour_speed);
            break;
        case 6: // 平均配速
            try {
                time = Long.parseLong(data);
                // Minutes are written with Integer.toString, which adds no zero padding and allows
                // more than two digits, while seconds use the two-digit helper. The value cell is
                // never touched for this kind.
                int minute = DateUtils.getAllMinutes(time);
                String second = DateUtils.get2Seconds(time);
                unitTxtView2.setText(Integer.toString(minute));
                unitTxtView3.setText(" ' ");
                unitTxtView4.setText(second);
                unitTxtView5.setText(" ''");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            break;
        case 8:// 心率值
            contentTxtView.setText(StringUtils.getSpaceString(data));
            unitTxtView1.setText("bpm");
            break;
        case 9:// 平均用时
            // Type 9 uses the same parsing and the same minute and second layout as type 6; only
            // the title set in init() differs.
            try {
                time = Long.parseLong(data);
                int minute = DateUtils.getAllMinutes(time);
                String second = DateUtils.get2Seconds(time);
                unitTxtView2.setText(Integer.toString(minute));
                unitTxtView3.setText(" ' ");
                unitTxtView4.setText(second);
                unitTxtView5.setText(" ''");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            break;
        }
    }
}
