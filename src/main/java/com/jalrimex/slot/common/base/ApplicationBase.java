/*
 * Base for SDK application hooks: it keeps a parameter object that fastjson parses from JSON into
 * the subclass's chosen type, and it has empty lifecycle callbacks that take the host Application,
 * for subclasses to override.
 */
package com.jalrimex.slot.common.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alibaba.fastjson.JSON;
import com.jalrimex.slot.common.param.SdkParam;

/**
 * Application基类
 * 
 */
public abstract class ApplicationBase<T extends SdkParam> {

    /**
     * Stays null until setParam is called; getParam returns whatever the last parse produced.
     */
    private T param;

    public T getParam() {
        return param;
    }

    public abstract Class<T> getParamClass();

    /**
     * 必须调用完父类方法后才能使用Param对象
     * 
     * @param json
     */
    public void setParam(String json) {
        param = JSON.parseObject(json, getParamClass());
    }

    public void onCreate(Application application) {

    }

    public void attachBaseContext(Application application, Context base) {

    }

    public void onTerminate(Application application) {

    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    public void onLowMemory(Application application) {

    }
}
