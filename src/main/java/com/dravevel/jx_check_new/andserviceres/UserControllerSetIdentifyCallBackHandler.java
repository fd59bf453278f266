/*
 * Handles POST /setIdentifyCallBack for AndServer. It pulls nine named request parameters in a
 * fixed order and rejects the request at the first one that is missing or empty. It then passes
 * all nine as strings to UserController.setIdentifyCallBack and returns that method's text as the
 * response. Nothing is parsed or range-checked: scores, time and the image text reach the
 * controller exactly as sent. The context, converter, multipart, body and path-variable lookups do
 * not affect the result.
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

public final class UserControllerSetIdentifyCallBackHandler extends MappingHandler {

    /**
     * Cast to UserController when called, so the adapter must always pass a UserController as the
     * host.
     */
    private Object mHost;

    public UserControllerSetIdentifyCallBackHandler(Object host, Mapping mapping, Addition addition, boolean fromComponent) {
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

        String deviceKey_;
        String deviceKey = request.getParameter("deviceKey");
        // Each parameter is checked in turn, and the first missing one is named in the exception.
        // For example, a request with everything but ip fails with ParamMissingException("ip") and
        // never reaches the controller.
        if (StringUtils.isEmpty(deviceKey)) throw new ParamMissingException("deviceKey");
        try {
            deviceKey_ = String.valueOf(deviceKey);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String personId_;
        String personId = request.getParameter("personId");
        // personId is only checked for presence; any non-empty text is accepted.
        if (StringUtils.isEmpty(personId)) throw new ParamMissingException("personId");
        try {
            personId_ = String.valueOf(personId);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String time_;
        String time = request.getParameter("time");
        // time is kept as raw text, with no date parsing, so any non-empty format passes.
        if (StringUtils.isEmpty(time)) throw new ParamMissingException("time");
        try {
            time_ = String.valueOf(time);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String type_;
        String type = request.getParameter("type");
        // type is also passed on unvalidated, with no fixed set of allowed values.
        if (StringUtils.isEmpty(type)) throw new ParamMissingException("type");
        try {
            type_ = String.valueOf(type);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String imgBase64_;
        String imgBase64 = request.getParameter("imgBase64");
        // imgBase64 must be present and non-empty, but it is not decoded here, so malformed Base64
        // still passes.
        if (StringUtils.isEmpty(imgBase64)) throw new ParamMissingException("imgBase64");
        try {
            imgBase64_ = String.valueOf(imgBase64);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String data_;
        String data = request.getParameter("data");
        // data is required like the rest, even though the controller only echoes it.
        if (StringUtils.isEmpty(data)) throw new ParamMissingException("data");
        try {
            data_ = String.valueOf(data);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String ip_;
        String ip = request.getParameter("ip");
        // ip arrives as a parameter and is not compared with the sender's actual address.
        if (StringUtils.isEmpty(ip)) throw new ParamMissingException("ip");
        try {
            ip_ = String.valueOf(ip);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String searchScore_;
        String searchScore = request.getParameter("searchScore");
        // searchScore stays a string, so values such as "0.9" or "high" are forwarded alike.
        if (StringUtils.isEmpty(searchScore)) throw new ParamMissingException("searchScore");
        try {
            searchScore_ = String.valueOf(searchScore);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        String livenessScore_;
        String livenessScore = request.getParameter("livenessScore");
        // livenessScore is checked last, so it is named only when all eight earlier parameters are
        // present.
        if (StringUtils.isEmpty(livenessScore)) throw new ParamMissingException("livenessScore");
        try {
            livenessScore_ = String.valueOf(livenessScore);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        Object result;

        try {
            // The argument order must match the controller's signature, because all nine are
            // Strings and a swap would still compile; imgBase64 is fifth here but printed last by
            // the controller.
            result = ((UserController) mHost).setIdentifyCallBack(deviceKey_, personId_, time_, type_, imgBase64_, data_, ip_, searchScore_, livenessScore_);
        } catch (Throwable throwable) {
            throw throwable;
        }
        // The fixed text "setIdentifyCallBack successful." is returned for every request that
        // passes all nine checks.
        return new ObjectView(true, result);
    }

}
