/*
 * Builds a vertical, centred badge with a text title above a medal image; the title and medal kind
 * come from XML attributes. The constructor reads those attributes and then calls init, which
 * creates both child views and wires the image click. Callers use setObtain to switch to the
 * achieved image and setOnClickCallBack to receive the title and flag on a tap.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;

public class AchieveControl extends LinearLayout {
    private Context mContext;
    // 0 : times 1 : distance
    private int type = 0;
    /**
     * Created in init and reused by setObtain, so setObtain must only run after construction.
     */
    private ImageView modelImage;
    private String title;
    /**
     * Reported to the click callback as-is, and false until setObtain is called.
     */
    private Boolean obtain = false;
    private OnClickCallBack onClickCallback;

    public interface OnClickCallBack {
        void onClickCallBack(String name, Boolean obtained);
    }

    public AchieveControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AchieveControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Attributes are read by index into the styleable array: index 1 is the medal kind
        // (default 0) and index 0 is the title.
        TypedArray a = mContext.obtainStyledAttributes(attrs,R.styleable.AchieveControl);
        type = a.getInt(1, 0);
        title = a.getString(0);
        a.recycle();

        // Runs after the attributes are read, because init branches on title and type.
        init();
    }
    
    public AchieveControl(Context context) {
        this(context, null);
    }
    
    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextView titleTxt = new TextView(mContext);
        titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);

        // A null title still adds an empty, unstyled TextView, so the image keeps its place below
        // it.
        if (titleTxt != null && title != null) {
            titleTxt.setText(title);
            TypedValue value = new TypedValue();
            mContext.getResources().getValue(
                    R.dimen.step_achiement_model_title_font, value, true);
            // The dimension unit and value are unpacked from the resource's packed data; the size
            // is truncated to int, so 13.5 becomes 13.
            int unit = (value.data >> TypedValue.COMPLEX_UNIT_SHIFT)
                    & TypedValue.COMPLEX_UNIT_MASK;
            int size = (int) TypedValue.complexToFloat(value.data);
            titleTxt.setTextSize(unit, size);
            titleTxt.setTextColor(mContext.getResources().getColor(
                    R.color.step_setting_sport_common_text_color));
        }
        addView(titleTxt);

        modelImage = new ImageView(mContext);
        if (modelImage != null) {
            // A type other than 0 or 1 leaves the image without a drawable.
            if (type == 0) {
                modelImage.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.setp_achieve_num_medals_false));
            } else if (type == 1) {
                modelImage
                        .setImageDrawable(mContext
                                .getResources()
                                .getDrawable(
                                        R.drawable.setp_achieve_distance_medals_false));
            }
        }
        
        modelImage.setOnClickListener(new OnClickListener() {     
            @Override
            public void onClick(View view) {
                // The tap is passed on only when a title was set.
                if(title != null && obtain != null)
                    onClickCallback.onClickCallBack(title,obtain);
            }           
        });     
        addView(modelImage);
    }
    public void setObtain(Boolean obt){
        this.obtain = obt;
        
        // Only true swaps in the achieved image; passing false keeps whatever image is showing.
        if(obtain) {
            if (type == 0) {
                modelImage
                        .setImageDrawable(mContext
                                .getResources()
                                .getDrawable(
                                        R.drawable.setp_achieve_num_medals_true));
            } else if (type == 1) {
                modelImage
                        .setImageDrawable(mContext
                                .getResources()
                                .getDrawable(
                                        R.drawable.setp_achieve_distance_medals_true));
            }
        }
    }
    
    public void setOnClickCallBack(OnClickCallBack onCallBack) {
        onClickCallback = onCallBack;
    }
}
