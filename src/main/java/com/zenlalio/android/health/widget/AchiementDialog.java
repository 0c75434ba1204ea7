/*
 * Shows a centered, undimmed dialog for a single achievement, where the title chooses both the
 * description text and the medal background image. The constructor inflates the layout, sets the
 * title, and adjusts the window attributes. It then calls setUpView, which matches the title
 * against twelve localized achievement names and picks an obtained or not-obtained description and
 * bitmap according to the isObtain flag. Touching the achievement area dismisses the dialog, and
 * both cancel and dismiss recycle the decoded background bitmap when the dialog closes.
 */
package com.zenlalio.android.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;

/**
 * Fields hold views found in the inflated layout, plus the bitmap decoded for this dialog, which
 * the dialog owns and frees when it closes.
 */
public class AchiementDialog extends Dialog {
    private Context mContext;
    private LayoutInflater inflater;
    private View layout;
    private RelativeLayout achieveLayout;
    private WindowManager.LayoutParams lp;
    private String title;
    private TextView achieveName;
    private TextView achieveDes;
    /**
     * Boxed Boolean: a null isObtain passed to the constructor makes the if (obtain) tests in
     * setUpView throw NullPointerException on unboxing.
     */
    private Boolean obtain = false;
    /**
     * Decoded in setUpView and recycled in cancel and dismiss; it stays null when the title
     * matches no known achievement.
     */
    private Bitmap bgBitmap;

    public AchiementDialog(Context context, String text, Boolean isObtain) {
        // R.style.AchieveDialog supplies the dialog's theme.
        super(context, R.style.AchieveDialog);
        mContext = context;
        // title must be non-null, because setUpView calls equalsIgnoreCase on it.
        title = text;
        obtain = isObtain;
        
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so any layout params on the root are ignored;
        // setContentView in setUpView attaches the view to the dialog.
        layout = inflater.inflate(R.layout.achieve_dialog, null);
        achieveLayout = (RelativeLayout) layout
                .findViewById(R.id.achieve_layout);
        achieveName = (TextView) layout.findViewById(R.id.achieve_name);
        achieveDes = (TextView) layout.findViewById(R.id.achieve_description);
        
        achieveName.setText(title);
        
        // dimAmount 0 leaves the screen behind undimmed and alpha 1 keeps the dialog fully opaque;
        // setAttributes writes the changed params back so the window applies them.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0f;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        
        // Runs after the views are looked up above, since it sets their text and background.
        setUpView();
    }
    
    /**
     * The first six achievements use the times-medal backgrounds and the last six use the
     * distance-medal backgrounds, with the _true image when obtained and the _false image
     * otherwise; every not-obtained case shares one description string. Example: a title equal to
     * text_step_lucky_7 with obtain true yields text_obtain_achievement3 and the times-medal true
     * image.
     */
    private void setUpView() {
        String description = null;
        
        // The case-insensitive comparison is against localized strings, so a branch matches only
        // if the caller passes a title taken from the same string resources.
        if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_start_soprt))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement1);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_soprt_double))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement2);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_lucky_7))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement3);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_adhere_to_exercise))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement4);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_always_sport))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement5);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_60_times_sport))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement6);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_times_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_the_first))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement7);
                // From this branch on, the achievements use the distance-medal background images.
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_run_5_kilometer))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement8);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_run_10_kilometer))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement9);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_complete_half_ma))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement10);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_complete_the_ma))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement11);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_false);
            }
        } else if(title.equalsIgnoreCase(mContext.getString(R.string.text_step_50_km_challenge))) {
            if (obtain) {
                description = mContext.getString(R.string.text_obtain_achievement12);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_true);
            } else {
                description = mContext.getString(R.string.text_no_obtain_this_achievement);
                bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setp_achieve_distance_medals_dialog_bg_false);
            }
        }
        
        // When the title matched nothing, description stays null and the layout's own description
        // text is left unchanged.
        if(achieveDes != null && description != null) {
            achieveDes.setText(description);
        }
        
        // The BitmapDrawable(Bitmap) constructor receives no Resources, so the image is not scaled
        // for screen density.
        BitmapDrawable bd= new BitmapDrawable(bgBitmap);
        achieveLayout.setBackgroundDrawable(bd);
        
        setContentView(layout);
        
        // Any touch on the achievement area, starting with the first ACTION_DOWN, dismisses the
        // dialog; returning false means the listener does not consume the event.
        achieveLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AchiementDialog.this.dismiss();
                return false;
            }
            
        });
    }
    
    /**
     * Recycles the background bitmap after the dialog closes, freeing its pixel memory without
     * waiting for the dialog object to be garbage-collected.
     */
    @Override
    public void cancel() {
        super.cancel();
        
        if(bgBitmap != null) {
            LogUtils.d("andy", "dialog_bg_bitmap_recycle");
            bgBitmap.recycle();
        }
    }   
    
    /**
     * Repeats the same recycling, so the bitmap is freed however the dialog is closed, including
     * by the touch listener above.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        
        if(bgBitmap != null) {
            LogUtils.d("andy", "dialog_bg_bitmap_recycle");
            bgBitmap.recycle();
        }
    }
}
