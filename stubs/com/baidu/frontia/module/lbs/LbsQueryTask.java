/*
 * Stand-in for Baidu Frontia's LbsQueryTask: holds the callback of an LBS query.
 */
package com.baidu.frontia.module.lbs;

public class LbsQueryTask {

    public interface LbsQueryListener<T> {
        void onSuccess(Object result);

        void onFailure(int errCode, String errMsg);
    }
}
