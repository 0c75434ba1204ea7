package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.R;

/**
 * One user of the user chooser: the photo (or the default one of the user's sex) over the name.
 */
public class UserPhotoView extends LinearLayout {

    private ImageView mPhotoView;
    private TextView mNameView;
    private int mSex = User.SEX_FEMALE;

    public UserPhotoView(Context context) {
        this(context, null);
    }

    public UserPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mPhotoView = new ImageView(context);
        addView(mPhotoView);
        mNameView = new TextView(context);
        addView(mNameView);
    }

    public void setUserSex(int sex) {
        mSex = sex;
    }

    /**
     * @param photo the user's photo; null for the default one of the sex set
     */
    public void setUserPhoto(Bitmap photo) {
        if (photo != null) {
            mPhotoView.setImageBitmap(photo);
        } else {
            mPhotoView.setImageResource(mSex == User.SEX_MALE ? R.drawable.user_photo_male
                    : R.drawable.user_photo_female);
        }
    }

    public void setUserName(String name) {
        mNameView.setText(name);
    }
}
