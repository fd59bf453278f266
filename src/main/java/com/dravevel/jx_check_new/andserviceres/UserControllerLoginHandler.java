/*
 * Handles GET /user/login for AndServer. It reads the account and password request parameters,
 * refuses the request if either is missing, and calls UserController.login with them. The returned
 * text is wrapped in an ObjectView as the response. The context, converter, multipart, body and
 * path-variable lookups do not affect the result, since only the two named parameters reach the
 * controller.
 */
package com.dravevel.jx_check_new.andserviceres;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;
import java.util.Map;

public final class UserControllerLoginHandler extends MappingHandler {

    /**
     * Stored as Object and cast to UserController on each call, so the adapter must always pass a
     * UserController here.
     */
    private Object mHost;

    public UserControllerLoginHandler(Object host, Mapping mapping, Addition addition, boolean fromComponent) {
        super(host, mapping, addition, fromComponent);
        this.mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object messageConverter = request.getAttribute("http.message.converter");
        MessageConverter converter;
        if (messageConverter != null && messageConverter instanceof MessageConverter) {
            converter = (MessageConverter) messageConverter;
        }
        MultipartRequest multipartRequest;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        if (method.allowBody()) {
            RequestBody body = request.getBody();
        }
        Map<String, String> pathVariable = getPathVariable(path);

        String account_;
        String account = request.getParameter("account");
        // Checked before password, so a request missing both fails with account named as the
        // missing parameter.
        if (StringUtils.isEmpty(account)) throw new ParamMissingException("account");
        try {
            // String.valueOf on a non-null String returns that same text, so account_ equals the
            // request value.
            account_ = String.valueOf(account);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String password_;
        String password = request.getParameter("password");
        // A missing or empty password stops the request before login runs, so no callback is
        // reported.
        if (StringUtils.isEmpty(password)) throw new ParamMissingException("password");
        try {
            password_ = String.valueOf(password);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        Object result;

        try {
            // Every exception from login is thrown again, so a failure in the controller becomes
            // the request's error rather than a response body.
            result = ((UserController) mHost).login(account_, password_);
        } catch (Throwable throwable) {
            throw throwable;
        }
        // The controller's text, "Login successful." or "Login failed.", becomes the response.
        return new ObjectView(true, result);
    }

}
