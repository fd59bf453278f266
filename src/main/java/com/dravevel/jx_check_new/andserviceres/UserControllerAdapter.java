/*
 * Registers UserController's routes with the AndServer framework. The constructor builds one
 * Mapping per route, made of a Path rule and an HTTP method rule. It pairs each Mapping with a
 * handler that calls into one shared UserController. The framework reads these pairs through
 * getMappingMap and getHost to send each request to its handler: GET /user/login goes to the login
 * handler, and POST /setIdentifyCallBack goes to the identify handler.
 */
package com.dravevel.jx_check_new.andserviceres;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserControllerAdapter extends MappingAdapter {

    /**
     * A single controller instance is shared by both handlers, so every route works on the same
     * host.
     */
    private UserController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public UserControllerAdapter() {
        this.mHost = new UserController();
        // A LinkedHashMap keeps the routes in the order they are registered here.
        this.mMappingMap = new LinkedHashMap<Mapping, RequestHandler>();

        Mapping loginMapping = new Mapping();

        Path loginPath = new Path();
        loginPath.addRule("/user/login");
        loginMapping.setPath(loginPath);

        Method loginMethod = new Method();
        loginMethod.addRule("GET");
        loginMapping.setMethod(loginMethod);

        // Empty Addition, so this route adds nothing beyond its path and method.
        Addition loginAddition = new Addition();

        RequestHandler loginHandler =
                new UserControllerLoginHandler(this.mHost, loginMapping, loginAddition, true);
        this.mMappingMap.put(loginMapping, loginHandler);
        Mapping identifyMapping = new Mapping();

        Path identifyPath = new Path();
        identifyPath.addRule("/setIdentifyCallBack");
        identifyMapping.setPath(identifyPath);

        Method identifyMethod = new Method();
        identifyMethod.addRule("POST");
        identifyMapping.setMethod(identifyMethod);

        Addition identifyAddition = new Addition();

        // The same controller instance as the login route, passed with the same flag.
        RequestHandler identifyHandler =
                new UserControllerSetIdentifyCallBackHandler(this.mHost, identifyMapping, identifyAddition, true);
        this.mMappingMap.put(identifyMapping, identifyHandler);
    }

    /**
     * The framework uses this map to match a request's path and method to a handler.
     */
    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return this.mMappingMap;
    }

    @Override
    protected UserController getHost() {
        return this.mHost;
    }
}
