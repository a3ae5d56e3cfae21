package com.xd.intl.common.net.error;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.taptap.skynet.okhttp3.ResponseBody;
import com.taptap.skynet.retrofit2.HttpException;
import com.taptap.skynet.retrofit2.adapter.rxjava.ErrorHandler;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.net.client.convert.NetServerErrorChecker;

/**
 * Maps call errors before they reach the subscriber. An HTTP error status becomes an XDGError:
 * the one described by the error body's envelope when it has one, else the status code and
 * message. Other errors pass unchanged.
 */
public class ErrorHandlerImpl implements ErrorHandler {

    @Override
    public Throwable handle(Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            return throwable;
        }
        HttpException httpException = (HttpException) throwable;
        try {
            ResponseBody errorBody = httpException.response() != null ? httpException.response().errorBody() : null;
            if (errorBody != null) {
                JsonElement element = JsonParser.parseString(errorBody.string());
                if (element.isJsonObject()) {
                    new NetServerErrorChecker().invoke(element.getAsJsonObject());
                }
            }
        } catch (XDGError error) {
            return error;
        } catch (Exception ignored) {
            // 错误体不是 JSON，按 HTTP 状态码返回
        }
        return new XDGError(httpException.code(), httpException.message());
    }
}
