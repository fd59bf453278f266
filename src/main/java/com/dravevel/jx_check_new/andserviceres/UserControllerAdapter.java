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

        Mapping mapping275295834 = new Mapping();

        Path path275295834 = new Path();
        path275295834.addRule("/user/login");
        mapping275295834.setPath(path275295834);

        Method method275295834 = new Method();
        method275295834.addRule("GET");
        mapping275295834.setMethod(method275295834);

        // Empty Addition, so this route adds nothing beyond its path and method.
        Addition addition275295834 = new Addition();

        RequestHandler handler275295834 =
                new UserControllerLoginHandler(this.mHost, mapping275295834, addition275295834, true);
        this.mMappingMap.put(mapping275295834, handler275295834);
        Mapping mapping375690603 = new Mapping();

        Path path375690603 = new Path();
        path375690603.addRule("/setIdentifyCallBack");
        mapping375690603.setPath(path375690603);

        Method method375690603 = new Method();
        method375690603.addRule("POST");
        mapping375690603.setMethod(method375690603);

        Addition addition375690603 = new Addition();

        // The same controller instance as the login route, passed with the same flag.
        RequestHandler handler375690603 =
                new UserControllerSetIdentifyCallBackHandler(this.mHost, mapping375690603, addition375690603, true);
        this.mMappingMap.put(mapping375690603, handler375690603);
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
