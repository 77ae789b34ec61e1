package com.renmelio.common.fastread.doudou.common.net.retrofit;

import android.text.TextUtils;
import android.util.Log;

import c.a.c.e_2;
import c.a.g.f;
import c.aa;
import c.ab;
import c.ac;
import c.ad;
import c.i;
import c.s;
import c.u;
import c.v;
import c.y;

import com.renmelio.common.fastread.doudou.common.business.errorlog.utils.ErrorLogUtil;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.net.bean.ErrorLogRequest;

import d.c_2;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

/**
 * An OkHttp interceptor which logs request and response information, and reports failed
 * or slow requests to the error log.
 */
public class MyHttpLoggingInterceptor implements u {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Logger logger;

    private volatile c.b.a_2.a_3 level = c.b.a_2.a_3.NONE;

    public MyHttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public MyHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * Change the level at which this interceptor logs.
     */
    public MyHttpLoggingInterceptor setLevel(c.b.a_2.a_3 level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public c.b.a_2.a_3 getLevel() {
        return level;
    }

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        String parameter = "";
        c.b.a_2.a_3 level = this.level;

        aa request = chain.a();
        if (level == c.b.a_2.a_3.NONE) {
            return chain.a(request);
        }

        boolean logBody = level == c.b.a_2.a_3.BODY;
        boolean logHeaders = logBody || level == c.b.a_2.a_3.HEADERS;

        ab requestBody = request.d();
        boolean hasRequestBody = requestBody != null;

        i connection = chain.b();
        y protocol = connection != null ? connection.a() : y.HTTP_1_1;
        String requestStartMessage = "--> " + request.b() + ' ' + request.a() + ' ' + protocol;
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.c() + "-byte body)";
        }
        logger.log(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.b() != null) {
                    logger.log("Content-Type: " + requestBody.b());
                }
                if (requestBody.c() != -1) {
                    logger.log("Content-Length: " + requestBody.c());
                }
            }

            s headers = request.c();
            for (int i = 0, count = headers.a(); i < count; i++) {
                String name = headers.a(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name)
                        && !"Content-Length".equalsIgnoreCase(name)) {
                    logger.log(name + ": " + headers.b(i));
                }
            }

            if (!logBody || !hasRequestBody) {
                String url = request.a().toString();
                if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
                    parameter = url.substring(url.indexOf("?") + 1);
                }
                logger.log("--> END " + request.b());
            } else if (bodyEncoded(request.c())) {
                logger.log("--> END " + request.b() + " (encoded body omitted)");
            } else {//有请求体时才走到这里
                c_2 buffer = new c_2();
                requestBody.a(buffer);

                Charset charset = UTF8;
                v contentType = requestBody.b();
                if (contentType != null) {
                    charset = contentType.a(UTF8);
                }

                logger.log("");
                if (isPlaintext(buffer)) {
                    parameter = buffer.a(charset);
                    logger.log(parameter);
                    logger.log("--> END " + request.b()
                            + " (" + requestBody.c() + "-byte body)");
                } else {
                    logger.log("--> END " + request.b() + " (binary "
                            + requestBody.c() + "-byte body omitted)");
                }
            }
        }

        long startNs = System.nanoTime();
        ac response;
        try {
            response = chain.a(request);
        } catch (Exception e) {
            Log.e("Exception", "<-- HTTP FAILED: " + e);
            return errorResponse(request, protocol);
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", e.getMessage());
            return errorResponse(request, protocol);
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ad responseBody = response.g();
        long contentLength = responseBody.contentLength();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logger.log("<-- "
                + response.b()
                + ' ' + response.d()
                + ' ' + response.a().a()
                + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        if (logHeaders) {
            s headers = response.f();
            for (int i = 0, count = headers.a(); i < count; i++) {
                logger.log(headers.a(i) + ": " + headers.b(i));
            }

            if (!logBody || !e_2.b(response)) {
                logger.log("<-- END HTTP");
            } else if (bodyEncoded(response.f())) {
                logger.log("<-- END HTTP (encoded body omitted)");
            } else {
                d.e_2 source = responseBody.source();
                source.b(Long.MAX_VALUE); // Buffer the entire body.
                c_2 buffer = source.c();

                Charset charset = UTF8;
                v contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.a(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        logger.log("");
                        logger.log("Couldn't decode the response body; charset is likely malformed.");
                        logger.log("<-- END HTTP");

                        return response;
                    }
                }

                if (!isPlaintext(buffer)) {
                    logger.log("");
                    logger.log("<-- END HTTP (binary " + buffer.b() + "-byte body omitted)");
                    return response;
                }
                if (contentLength != 0) {
                    logger.log("");
                    String responseBodyString = buffer.t().a(charset);
                    logger.log(responseBodyString);
                }

                logger.log("<-- END HTTP (" + buffer.b() + "-byte body)");
            }
        }

        if (!response.c()) {//请求失败
            String api_url = response.a().a().toString();
            String api_result;
            try {
                api_result = responseBody.source().c().a(UTF8);
            } catch (Exception e) {
                e.printStackTrace();
                api_result = "";
            }
            if (api_url.contains("yd/exceptionlog/report")
                    || TextUtils.isEmpty(api_result))
                return response;

            ErrorLogRequest errorLogRequest = new ErrorLogRequest();
            if (request.b().equals("GET")) {
                errorLogRequest.receive_way = 1;
            } else if (request.b().equals("POST")) {
                errorLogRequest.receive_way = 2;
            }
            errorLogRequest.parameter = parameter;
            errorLogRequest.api_status = response.b();
            errorLogRequest.api_result = api_result;
            errorLogRequest.api_url = response.a().a().toString();
            ErrorLogUtil.httpLogReportByOkHttp(errorLogRequest);

        } else {
            long second = tookMs / 1000;
            if (second >= MMKVDefaultManager.getInstance().getHttpTimeoutUpload()) {//请求超时了
                ErrorLogRequest errorLogRequest = new ErrorLogRequest();
                if (request.b().equals("GET")) {
                    errorLogRequest.receive_way = 1;
                } else if (request.b().equals("POST")) {
                    errorLogRequest.receive_way = 2;
                }
                errorLogRequest.parameter = parameter;
                errorLogRequest.api_status = response.b();
                errorLogRequest.api_result = "该接口从请求到返回花费的时间超过" + MMKVDefaultManager.getInstance().getHttpTimeoutUpload() + "s";
                errorLogRequest.api_url = response.a().a().toString();
                ErrorLogUtil.httpLogReportByOkHttp(errorLogRequest);
            }
        }
        return response;
    }

    private ac errorResponse(aa request, y protocol) {
        ac.a_2 builder = new ac.a_2();
        builder.a("");
        builder.a(request);
        builder.a(protocol);
        builder.a(300);
        builder.a(new ad() {
            @Override
            public v contentType() {
                return null;
            }

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public d.e_2 source() {
                return null;
            }
        });
        return builder.a();
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(c_2 buffer) {
        try {
            c_2 prefix = new c_2();
            long byteCount = buffer.b() < 64 ? buffer.b() : 64;
            buffer.a(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.e()) {
                    break;
                }
                int codePoint = prefix.q();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(s headers) {
        String contentEncoding = headers.a("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    public enum Level {
        /**
         * No logs.
         */
        NONE,
        /**
         * Logs request and response lines.
         */
        BASIC,
        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,
        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         */
        BODY
    }

    public interface Logger {
        void log(String message);

        /**
         * A {@link Logger} defaults output appropriate for the current platform.
         */
        Logger DEFAULT = new Logger() {
            @Override
            public void log(String message) {
                f.c().a(4, message, null);
            }
        };
    }
}
