/*
 * Stand-in for Baidu Frontia's FrontiaApplication: the SDK's Application base class.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
