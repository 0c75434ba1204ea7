/*
 * Builds a settings row that inflates step_set into itself, binds its label, arrow and content
 * views, and chooses the label text from an integer attribute read in the constructor. Callers
 * then update only the content text through setContent().
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;

public class StepSet extends LinearLayout {
    private Context mContext ;
    private RelativeLayout setLayout;
    private TextView typeTxt;
    private ImageView arrowImg;
    private TextView contentTxt;
    private int type = 0; //type = 0时是计步类型，type = 1时是计步模式
    public StepSet(Context context) {
        this(context, null);
    }
    
    public StepSet(Context context, AttributeSet attrs ) {
        this(context, attrs, 0);
    }
    
    public StepSet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StepSet);
        // Index 0 of the StepSet styleable, defaulting to 0 (the step-type label); any non-zero
        // value selects the mode label in init().
        type = typedArray.getInt(0, 0);
        typedArray.recycle();
        // The layout is inflated before init() because init() looks up the child views by id.
        inflate(context, R.layout.step_set, this);
        init();
    }
    
    private void init() {
        setLayout = (RelativeLayout) findViewById(R.id.set_type_layout);
        typeTxt = (TextView) findViewById(R.id.step_type_txt);
        arrowImg = (ImageView) findViewById(R.id.arrow_img);
        contentTxt = (TextView) findViewById(R.id.step_type_content);
        if (type == 0) {
            typeTxt.setText(mContext.getString(R.string.text_step_type));
        } else {
            typeTxt.setText(mContext.getString(R.string.text_step_mode));
        }
    }
    
    public void setContent(String content) {
        // A null content is ignored and the current text stays as it is; an empty string would
        // clear the text.
        if(content != null) {
            contentTxt.setText(content);
        }
    }
}
