/*
 * Stand-in for Baidu Frontia's entry point: init makes the (stand-in) sign-in service
 * that getAuthorization hands out.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {

    private static FrontiaAuthorization sAuthorization;

    public static boolean init(Context context, String apiKey) {
        sAuthorization = new FrontiaAuthorization();
        return true;
    }

    public static FrontiaAuthorization getAuthorization() {
        return sAuthorization;
    }
}
