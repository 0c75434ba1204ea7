/*
 * Stand-in for Baidu Frontia's FrontiaUser: a signed-in user of a social media type.
 */
package com.baidu.frontia;

public class FrontiaUser {

    public static class FrontiaUserDetail {

        private final String mId;

        private final String mName;

        private final String mHeadUrl;

        public FrontiaUserDetail(String id, String name, String headUrl) {
            mId = id;
            mName = name;
            mHeadUrl = headUrl;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getHeadUrl() {
            return mHeadUrl;
        }
    }

    private final String mAccessToken;

    private final FrontiaUserDetail mDetail;

    public FrontiaUser(String accessToken, FrontiaUserDetail detail) {
        mAccessToken = accessToken;
        mDetail = detail;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public FrontiaUserDetail getDetail() {
        return mDetail;
    }
}
