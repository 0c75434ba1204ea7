package com.zenlalio.android.health;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.ListMenuView;
import com.zenlalio.android.common.ui.model.Regist;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.database.RegistLoginDbHelper;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.record.StepManager;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.util.Constants;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

/**
 * The host's part in the step jobs, beside AppStart: Android runs the services the app starts
 * (one instance a class, onStartCommand for each start, onDestroy on a stop), the phone gives
 * GPS fixes and step-counter events, the speaker plays what the app speaks. The wall clock
 * moves with the main looper: a test class using this runs with
 * {@code @Config(instrumentedPackages = "com.zenlalio.android")}, so that the app's
 * System.currentTimeMillis() is Robolectric's clock, set here to the real time once.
 */
public class StepHost {

    /** the speech engine stand-in plays 200 ms of 16 kHz 16-bit PCM a character */
    private static final int BYTES_PER_CHAR = 6400;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services =
            new HashMap<Class<?>, ServiceController<? extends Service>>();
    private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    private int startId = 0;

    public StepHost() throws Exception {
        AppStart.newProcess();
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        StandInServer.start().clearStepRecords();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (speaker) {
                speaker.write(data, 0, data.length);
            }
        });
    }

    /**
     * Runs the main looper for the time, then starts and stops what the app asked for, as
     * Android does, until nothing is left.
     *
     * @return the last activity started, or null
     */
    public Activity run(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Activity started = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (runServices()) {
                continue;
            }
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                return started;
            }
            started = AppStart.follow(intent);
        }
    }

    private boolean runServices() throws Exception {
        boolean ran = false;
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
            ServiceController<? extends Service> service = services.remove(serviceClass(stop));
            if (service != null) {
                service.destroy();
            }
            ran = true;
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
            Class<? extends Service> type = serviceClass(start);
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, start).create();
                services.put(type, service);
            }
            service.withIntent(start).startCommand(0, ++startId);
            ran = true;
        }
        for (Class<?> type : services.keySet().toArray(new Class<?>[0])) {
            if (shadowOf(services.get(type).get()).isStoppedBySelf()) {
                services.remove(type).destroy();
                ran = true;
            }
        }
        return ran;
    }

    private Class<? extends Service> serviceClass(Intent intent) throws Exception {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
    }

    /** @return the running service of the class, or null */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> service = services.get(type);
        return service == null ? null : service.get();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix at the time of the clock, 10 m accurate. */
    public void gpsFix(double latitude, double longitude) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
        run(Duration.ZERO);
    }

    private SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /** The phone has a step counter (before the app looks for one). */
    public void addStepCounter() {
        shadowOf(sensorManager()).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /** The step counter reports the steps since the phone's start. */
    public void stepCounter(int steps) throws Exception {
        Sensor counter = sensorManager().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[] {steps}).setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
        run(Duration.ZERO);
    }

    /**
     * What the speaker played, as text: the engine stand-in gives each character a tone of
     * 200 + (character % 400) Hz, read back here from its second sample.
     */
    public String spoken() {
        byte[] pcm;
        synchronized (speaker) {
            pcm = speaker.toByteArray();
        }
        StringBuilder text = new StringBuilder();
        for (int block = 0; block + BYTES_PER_CHAR <= pcm.length; block += BYTES_PER_CHAR) {
            int sample = (short) ((pcm[block + 2] & 0xff) | (pcm[block + 3] << 8));
            double hz = Math.asin((sample + 0.5) / 8000) * 16000 / (2 * Math.PI);
            text.append((char) (Math.round(hz) - 200));
        }
        return text.toString();
    }

    /** From the main window's step tile to the step history, StepMainActivity. */
    public Activity openSteps(Activity main) throws Exception {
        main.findViewById(R.id.function_step).performClick();
        return run(Duration.ZERO);
    }

    /** From the step history's menu to StepStart. */
    public Activity openStart(Activity steps) throws Exception {
        choose(steps, R.string.start_exercising);
        return run(Duration.ZERO);
    }

    /** StepStart's start, then the waiting page's count down: the workout screen, StepMainStart. */
    public Activity startWorkout(Activity start) throws Exception {
        start.findViewById(R.id.start_btn).performClick();
        run(Duration.ZERO);
        return run(Duration.ofSeconds(3));
    }

    /** A walk in step-sensor mode (the counter at 5000 at its start), the steps spread over the minutes. */
    public void sensorWalk(int steps, int minutes) throws Exception {
        stepCounter(5000);
        for (int minute = 1; minute <= minutes; minute++) {
            run(Duration.ofMinutes(1));
            stepCounter(5000 + steps * minute / minutes);
        }
    }

    /** The back key pressed on the workout screen: its save / don't save / cancel dialog. */
    public static AlertDialog closeWorkout(Activity workout) {
        workout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        workout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The figure a StepDetailItem shows. */
    public static String value(Activity screen, int item) {
        return ((TextView) screen.findViewById(item).findViewById(R.id.content_text_view)).getText().toString().trim();
    }

    /** The digit (0-9) an ImageView of the digit images shows, else -1. */
    public static int digit(Activity screen, int image) {
        int drawable = shadowOf(((ImageView) screen.findViewById(image)).getDrawable()).getCreatedFromResId();
        for (int i = 0; i < Constants.numImageIds.length; i++) {
            if (Constants.numImageIds[i] == drawable) {
                return i;
            }
        }
        return -1;
    }

    /** 10:00, the given days ago. */
    public static long daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis());
        day.add(Calendar.DAY_OF_MONTH, -days);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    /** A walk of a 64 kg walker saved as StepService saves one (its upload pending). */
    public static StepRecord saveWalk(String userId, long start, int minutes, float km) {
        StepRecord walk = new StepRecord();
        walk.setUserId(userId);
        walk.setStartTime(start);
        walk.setEndTime(start + minutes * 60000L);
        walk.setTimeCost(minutes);
        walk.setMkilometer(km);
        walk.setCalorie((float) StepRecord.getCalories(0, km, 64));
        walk.setTargetPercent(1000);
        StepManager.getInstance(RuntimeEnvironment.getApplication()).addOLRecord(walk);
        return walk;
    }

    /**
     * The pending uploads are sent (as when the network is back) until the server has the
     * number and none is pending.
     */
    public void upload(String userId, int onServer) throws Exception {
        UserManager.getInstance(app).syncStepRecordToServer();
        StandInServer server = StandInServer.start();
        AppStart.runUntil("uploaded", () -> {
            for (StepRecord walk : StepOLDbHelper.getInstance(app).queryAll(userId)) {
                if (walk.isNeedUpdate()) {
                    return false;
                }
            }
            return server.getStepRecords("coolyun_" + userId).size() == onServer;
        });
    }

    /**
     * Signs the user in as UserInfoActivity does after a login: the account in the prefs and
     * the base info, registered on the server.
     */
    public void signIn(String id, String name) throws Exception {
        String session = "session-" + id;
        AppConfig.setLoginPreference(app, true);
        AppConfig.setUserInfo(app, name, name, session, "coolyun", id, "", "");
        ((AppContext) app).setmCoolInfo(name, name, session, "coolyun", id, "", "");
        BaseUserInfoDbHelper users = BaseUserInfoDbHelper.getInstance(app);
        BaseUserInfo me = users.getUserInfo(Build.MODEL);
        me.setChannel("coolyun");
        me.setCid(id);
        me.setLonginId(id);
        me.setSession(session);
        users.updateBaseInfoToDb(me);

        HashMap<String, String> keys = new HashMap<String, String>();
        keys.put("userid", id);
        keys.put("session", session);
        keys.put("cynickname", name);
        Regist regist = new Regist();
        UserManager.getInstance(app).getRegistInfo("coolyun", keys, regist);
        UserManager.getInstance(app).updateRegistToServer(regist);
        AppStart.runUntil("registered", () -> "0".equals(RegistLoginDbHelper.getInstance(app).getAllRegist(Build.MODEL).getSync()));
    }

    /** Chooses the item of a bottom bar (StepMainActivity's): its button, else from its menu. */
    public static void choose(Activity screen, int title) {
        String name = screen.getString(title);
        View button = find(screen.getWindow().getDecorView(), name);
        if (button != null) {
            ((View) button.getParent()).findViewById(R.id.widget_bottombar_item_action).performClick();
            return;
        }
        screen.findViewById(R.id.bottombar_expand_view).performClick();
        ListView list = (ListMenuView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.getId() == R.id.widget_bottombar_item_title && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
