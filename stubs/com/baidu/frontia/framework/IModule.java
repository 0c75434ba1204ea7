/*
 * Stand-in for Baidu Frontia's IModule: a Frontia module set up with the API key.
 */
package com.baidu.frontia.framework;

public interface IModule {

    void init(String apiKey);
}
