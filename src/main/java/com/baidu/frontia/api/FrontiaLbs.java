/*
 * Runs location queries (current position, nearby users, nearby points of interest) through one
 * process-wide instance that hands each request to a LocationManagerImpl built from the first
 * non-null Context it receives. Each public query wraps the caller's FrontiaLbsListener callback
 * in a small adapter. The adapter's LbsQueryListener takes the untyped result, casts it, wraps
 * each element in the matching FrontiaLbsListener type and passes it on. Failures go to the
 * caller's onFailure with the code and message unchanged. init passes the API key to the same
 * manager that serves every query.
 */
package com.baidu.frontia.api;

import android.content.Context;

import com.baidu.frontia.framework.IModule;
import com.baidu.frontia.module.lbs.LbsQueryTask;
import com.baidu.frontia.module.lbs.Location;
import com.baidu.frontia.module.lbs.LocationManagerImpl;
import com.baidu.frontia.module.lbs.NearUser;
import com.baidu.frontia.module.lbs.POI;

import java.util.ArrayList;
import java.util.List;

public class FrontiaLbs implements IModule {

    /**
     * Adapts a single-Location result to GetCurrentLocationListener by wrapping the Location in a
     * FrontiaLocation before calling onSuccess.
     */
    class CurrentLocationCallback {
        /**
         * The anonymous listener reads locationListener only when a callback arrives, so the value
         * assigned in the constructor (which runs after this initializer) is the one used.
         */
        private LbsQueryTask.LbsQueryListener<Location> queryListener = new LbsQueryTask.LbsQueryListener<Location>() {
            public void handleLocation(Location location) {
                FrontiaLbsListener.FrontiaLocation frontiaLocation = new FrontiaLbsListener.FrontiaLocation(location);
                locationListener.onSuccess(frontiaLocation);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                locationListener.onFailure(errCode, errMsg);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(final Object obj) {
                handleLocation((Location) obj);
            }
        };
        private FrontiaLbsListener.GetCurrentLocationListener locationListener;

        public CurrentLocationCallback(FrontiaLbsListener.GetCurrentLocationListener locationListener) {
            this.locationListener = locationListener;
        }

        public LbsQueryTask.LbsQueryListener<Location> getListener() {
            return queryListener;
        }

    }

    /**
     * Adapts a POI list result to GetNearPOIsListener, converting it element by element into
     * FrontiaPOI objects.
     */
    class NearPOIsCallback {
        private LbsQueryTask.LbsQueryListener<List<POI>> queryListener = new LbsQueryTask.LbsQueryListener<List<POI>>() {
            public void handlePOIs(List<POI> list) {
                List<FrontiaLbsListener.FrontiaPOI> frontiaPOIList = new ArrayList<FrontiaLbsListener.FrontiaPOI>();
                // Order is preserved one to one, and an empty result yields an empty list. The
                // loop dereferences the list, so a null result throws here.
                for (POI po : list) {
                    frontiaPOIList.add(new FrontiaLbsListener.FrontiaPOI(po));
                }
                poiListener.onSuccess(frontiaPOIList);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                poiListener.onFailure(errCode, errMsg);
            }

            // Because of erasure this cast only checks for a List; an element that is not a POI
            // fails later, inside the loop in handlePOIs.
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(final Object obj) {
                handlePOIs((List<POI>) obj);
            }
        };
        private FrontiaLbsListener.GetNearPOIsListener poiListener;

        public NearPOIsCallback(FrontiaLbsListener.GetNearPOIsListener poiListener) {
            this.poiListener = poiListener;
        }

        public LbsQueryTask.LbsQueryListener<List<POI>> getListener() {
            return queryListener;
        }

    }

    /**
     * Same adaptation as NearPOIsCallback, but for NearUser results delivered to
     * GetNearUsersListener as FrontiaNearUser objects.
     */
    class NearUsersCallback {
        private LbsQueryTask.LbsQueryListener<List<NearUser>> queryListener = new LbsQueryTask.LbsQueryListener<List<NearUser>>() {
            public void handleNearUsers(List<NearUser> list) {
                List<FrontiaLbsListener.FrontiaNearUser> frontiaNearUserList = new ArrayList<FrontiaLbsListener.FrontiaNearUser>();
                // An empty list reaches onSuccess as an empty list; it is never turned into a
                // failure.
                for (NearUser user : list) {
                    frontiaNearUserList.add(new FrontiaLbsListener.FrontiaNearUser(user));
                }
                userListener.onSuccess(frontiaNearUserList);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                userListener.onFailure(errCode, errMsg);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(final Object obj) {
                handleNearUsers((List<NearUser>) obj);
            }
        };

        private FrontiaLbsListener.GetNearUsersListener userListener;

        public NearUsersCallback(FrontiaLbsListener.GetNearUsersListener userListener) {
            this.userListener = userListener;
        }

        public LbsQueryTask.LbsQueryListener<List<NearUser>> getListener() {
            return queryListener;
        }
    }

    /**
     * Besides naming the class, this string is the lock object for singleton creation.
     */
    private static final String TAG = "FrontiaLocation";

    /**
     * Holds the single shared instance; once set it is never replaced or cleared.
     */
    private static FrontiaLbs instance = null;

    private LocationManagerImpl locationManager;

    private FrontiaLbs(final Context context) {
        this.locationManager = new LocationManagerImpl(context);
    }

    /**
     * Returns null when context is null. After the first successful call, the same instance is
     * returned and later contexts are ignored, so the manager keeps the first context.
     */
    public static FrontiaLbs newInstance(final Context context) {
        if (context == null) {
            return null;
        }

        // 双重检查，降低同步代价
        if (instance == null) {
            // Locks on the TAG string constant.
            synchronized (TAG) {
                // 再检查一次，避免多个线程同时进入时创建多个实例
                if (instance == null) {
                    instance = new FrontiaLbs(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds its own adapter, so overlapping calls keep separate listeners.
     */
    public void getCurrentLocation(final FrontiaLbsListener.GetCurrentLocationListener locationListener) {
        CurrentLocationCallback locationCallback = new CurrentLocationCallback(locationListener);
        locationManager.getCurrentLocation(locationCallback.getListener());
    }

    /**
     * accuracy and radius are passed to the manager unchanged, with no range checks here.
     */
    public void getNearFrontiaUsers(final int accuracy, final int radius, final FrontiaLbsListener.GetNearUsersListener userListener) {
        NearUsersCallback userCallback = new NearUsersCallback(userListener);

        locationManager.getNearUsers(accuracy, radius, userCallback.getListener());
    }

    public void getNearPOIs(final FrontiaLbsListener.GetNearPOIsListener poiListener) {
        NearPOIsCallback callback = new NearPOIsCallback(poiListener);
        locationManager.getNearPOIs(callback.getListener());
    }

    /**
     * Required by IModule; it only sets the key on the manager shared by all later queries.
     */
    @Override
    public void init(String apiKey) {
        locationManager.setApiKey(apiKey);
    }

}
