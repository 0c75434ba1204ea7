/*
 * Stand-in for Baidu Frontia's FrontiaLbsListener: the results and callbacks of FrontiaLbs.
 */
package com.baidu.frontia.api;

import com.baidu.frontia.module.lbs.Location;
import com.baidu.frontia.module.lbs.NearUser;
import com.baidu.frontia.module.lbs.POI;

import java.util.List;

public class FrontiaLbsListener {

    public static class FrontiaLocation {

        private final Location mLocation;

        public FrontiaLocation(Location location) {
            mLocation = location;
        }

        public double getLatitude() {
            return mLocation.latitude;
        }

        public double getLongitude() {
            return mLocation.longitude;
        }
    }

    public static class FrontiaNearUser {

        private final NearUser mUser;

        public FrontiaNearUser(NearUser user) {
            mUser = user;
        }

        public String getId() {
            return mUser.id;
        }

        public FrontiaLocation getLocation() {
            return new FrontiaLocation(mUser.location);
        }
    }

    public static class FrontiaPOI {

        private final POI mPOI;

        public FrontiaPOI(POI poi) {
            mPOI = poi;
        }

        public String getName() {
            return mPOI.name;
        }

        public FrontiaLocation getLocation() {
            return new FrontiaLocation(mPOI.location);
        }
    }

    public interface GetCurrentLocationListener {
        void onSuccess(FrontiaLocation location);

        void onFailure(int errCode, String errMsg);
    }

    public interface GetNearUsersListener {
        void onSuccess(List<FrontiaNearUser> users);

        void onFailure(int errCode, String errMsg);
    }

    public interface GetNearPOIsListener {
        void onSuccess(List<FrontiaPOI> pois);

        void onFailure(int errCode, String errMsg);
    }
}
