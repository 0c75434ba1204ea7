/*
 * Stand-in for Baidu Frontia's FrontiaAuthorization (sign-in through Sina Weibo or QQ).
 * A plain sign-in stand-in: authorize signs a stand-in user of that media type in at once,
 * with a new access token; getUserInfo answers that user; clearAuthorizationInfo signs them out.
 */
package com.baidu.frontia.api;

import android.app.Activity;
import android.content.Intent;

import com.baidu.frontia.FrontiaUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FrontiaAuthorization {

    public enum MediaType {
        SINAWEIBO, QZONE
    }

    private static final int ERROR_NOT_AUTHORIZED = 110;

    private final Map<String, FrontiaUser> mUsers = new HashMap<String, FrontiaUser>();

    // the stand-in signs in without the media's own app, so there is no SSO to switch on
    public void enableSSO(String mediaType, String appKey) {
    }

    public void authorize(Activity activity, String mediaType,
            FrontiaAuthorizationListener.AuthorizationListener listener) {
        String id = mediaType.toLowerCase() + "_user";
        FrontiaUser user = new FrontiaUser(UUID.randomUUID().toString(), new FrontiaUser.FrontiaUserDetail(
                id, mediaType + " user", "http://avatar.example/" + id + ".png"));
        mUsers.put(mediaType, user);
        listener.onSuccess(user);
    }

    public void getUserInfo(String mediaType, FrontiaAuthorizationListener.UserInfoListener listener) {
        FrontiaUser user = mUsers.get(mediaType);
        if (user == null) {
            listener.onFailure(ERROR_NOT_AUTHORIZED, mediaType + " is not authorized");
        } else {
            listener.onSuccess(user.getDetail());
        }
    }

    public boolean clearAuthorizationInfo(String mediaType) {
        mUsers.remove(mediaType);
        return true;
    }

    // authorize opens no activity, so no result comes back here
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
