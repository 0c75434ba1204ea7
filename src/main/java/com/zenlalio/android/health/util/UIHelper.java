/*
 * Static navigation helpers that build explicit Intents to open the app's screens, launch the
 * camera or music player, and stop the step-recording service. Callers pass their current Activity
 * or Context. Many helpers finish the caller after starting the next screen, so it drops off the
 * back stack. Helpers that take a plain Context add FLAG_ACTIVITY_NEW_TASK so they can start a
 * screen from outside an Activity. The menu dispatcher matches a menu item's title against
 * localized string resources. For some entries it checks the login preference, network state or
 * step sensor type, and shows a Toast instead of navigating when a check fails.
 */
package com.zenlalio.android.health.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.activities.FirstUserStepActivity;
import com.zenlalio.android.health.activities.MainActivity;
import com.zenlalio.android.health.activities.SetGoalActivity;
import com.zenlalio.android.health.activities.StepAchieActivity;
import com.zenlalio.android.health.activities.StepDetailActivity;
import com.zenlalio.android.health.activities.StepMainActivity;
import com.zenlalio.android.health.activities.StepMainStart;
import com.zenlalio.android.health.activities.StepNewRecord;
import com.zenlalio.android.health.activities.StepObtainAchieActivity;
import com.zenlalio.android.health.activities.StepStart;
import com.zenlalio.android.health.activities.StepStartWaitingActivity;
import com.zenlalio.android.health.activities.StepStatisticActivity;
import com.zenlalio.android.health.activities.UserInfoActivity;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.record.StepService;

/**
 * Holds no state; every method is static and acts only on the Activity or Context it is handed.
 */
public class UIHelper {

    /**
     * Finishes the caller after opening the first-user screen, so Back from that screen does not
     * return to the caller.
     */
    public static void showFistCreatUser(Activity activity) {
        Intent intent = new Intent(activity, FirstUserStepActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Mode 0 opens the main screen and finishes the caller; any other mode only finishes the
     * caller, which returns to whatever Activity lies beneath it in the task.
     */
    public static void showMain(int mode, Activity activity) {
        if (mode == 0) {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.finish();
        }
    }

    /**
     * The login type travels as the User_Type extra; isNeedFinish is auto-unboxed at the check, so
     * passing a null Boolean throws NullPointerException after the new screen has already been
     * started.
     */
    public static void showLogin(Activity activity, int login_type,
            Boolean isNeedFinish) {
        Intent mIntent = new Intent(activity, UserInfoActivity.class);
        mIntent.putExtra("User_Type", login_type);
        activity.startActivity(mIntent);

        if (isNeedFinish) {
            activity.finish();
        }
    }

    /**
     * Opens the same screen as showLogin but without the User_Type extra and without finishing the
     * caller.
     */
    public static void showUserInfo(Activity activity) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
     * Context such as a service or the application context, which this overload accepts.
     */
    public static void showStepDetail(Context activity) {
        Intent intent = new Intent(activity, StepDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Context overload; a caller whose argument is statically typed as Activity gets the Activity
     * overload below instead, which finishes the caller and adds no NEW_TASK flag.
     */
    public static void showStepNewRecord(Context activity) {
        Intent intent = new Intent(activity, StepNewRecord.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Unlike the other Context helpers it adds no NEW_TASK flag, so it depends on being given an
     * Activity Context.
     */
    public static void showStepMain(Context activity) {
        Intent intent = new Intent(activity, StepMainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Handles every menu entry, not only goal setting, by comparing the item's title
     * case-insensitively against localized strings, so matching follows the current locale's
     * string values; a title that matches none of the branches does nothing.
     */
    public static void showSetGoal(MenuItem descripText, Activity activity) {
        if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.set_data_of_exercise_everyday))) {
            Intent intent = new Intent(activity, SetGoalActivity.class);
            activity.startActivity(intent);
        } else if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.ranking_list))) {
            // The ranking list needs both a logged-in user and a network connection; login is
            // checked first, so a logged-out user who is also offline sees only the login Toast.
            boolean isLogin = AppConfig.getLoginPreference(activity);
            if (!isLogin) {
                Toast.makeText(activity,
                        activity.getString(R.string.text_step_text_not_longin),
                        Toast.LENGTH_SHORT).show();
            } else if (!NetworkStateReceiver.getInstance(activity)
                    .isNetworkAvailable()) {
                Toast.makeText(
                        activity,
                        activity.getString(R.string.network_unconnect_dialog_message),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, StepAchieActivity.class);
                activity.startActivity(intent);
            }
        } else if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.achievement))) {
            Intent intent = new Intent(activity, StepObtainAchieActivity.class);
            activity.startActivity(intent);
        } else if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.data_statistics))) {
            Intent intent = new Intent(activity, StepStatisticActivity.class);
            activity.startActivity(intent);
        } else if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.start_exercising))) {
            // Two sensor type values skip the network check; any other value, including whatever
            // SensorUtils returns when no step sensor is supported, lets exercise start only while
            // the network is available.
            int stepSensorTpye = SensorUtils.getSurportStepSensorType(activity);
            // Local step sensors work without a network connection
            if (stepSensorTpye == 19
                    || stepSensorTpye == 18
                    || NetworkStateReceiver.getInstance(activity)
                            .isNetworkAvailable()) {
                Intent intent = new Intent(activity, StepStart.class);
                activity.startActivity(intent);

            } else {
                Toast.makeText(
                        activity,
                        activity.getString(R.string.network_unconnect_dialog_message),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.text_step_text_music))) {
            // Implicit Intent resolved by action string; startActivity throws
            // ActivityNotFoundException when no installed app handles the action.
            Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.text_step_text_picture))) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Pre-creates a MediaStore image entry named "Health_" plus
            // System.currentTimeMillis(), and hands its Uri to the camera through EXTRA_OUTPUT, so
            // the camera writes the photo there; the capacity 3 is only an initial size hint for
            // the two values put.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "Health_" + System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri imageFilePath = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (descripText.toString().equalsIgnoreCase(
                activity.getString(R.string.import_results))) {
            // Targets the device screen by class-name strings rather than a class literal, so
            // renaming that class is not caught at compile time; the start_test_entry extra is set
            // to 2.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.StepDeviceActivity");
            intent.putExtra("start_test_entry", 2);
            activity.startActivity(intent);
        }
    }

    /**
     * Activity overload: opens the new-record screen in the caller's task and then finishes the
     * caller.
     */
    public static void showStepNewRecord(Activity activity) {
        Intent intent = new Intent(activity, StepNewRecord.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showStepMainStart(Activity activity) {
        Intent intent = new Intent(activity, StepMainStart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // overridePendingTransition is called right after startActivity so that the in-from-right
        // and out-to-left animations apply to this transition; the caller is finished afterwards.
        activity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
        activity.finish();
    }

    /**
     * Stops StepService through an explicit Intent; stopping a service that is not running has no
     * effect.
     */
    public static void stopStepService(Activity activity) {
        Intent it = new Intent(activity, StepService.class);
        activity.stopService(it);
    }

    /**
     * Opens the waiting screen and leaves the caller on the back stack.
     */
    public static void showStepStartWaiting(Activity activity) {
        Intent intent = new Intent(activity, StepStartWaitingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same as showStepMainStart except that it keeps the default transition animation.
     */
    public static void startStepMainStart(Activity activity) {
        Intent intent = new Intent(activity, StepMainStart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

}
