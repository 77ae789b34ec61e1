/*
 * Logs each HTTP request and response through a Logger at the configured OkHttp level. After the
 * response it files an ErrorLogRequest through ErrorLogUtil when the status is not 2xx or the call
 * took at least the configured number of seconds. intercept first logs the request line, headers
 * and a plaintext body, keeping the query string or body text as the report's parameter. It then
 * proceeds down the chain, times the call, logs the response, and decides whether to report. The
 * level and logger are set once by the caller, as BaseRetrofit does.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;

import com.renmelio.common.fastread.doudou.common.business.errorlog.utils.ErrorLogUtil;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.net.bean.ErrorLogRequest;

import okio.Buffer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

/**
 * An OkHttp interceptor which logs request and response information, and reports failed
 * or slow requests to the error log.
 */
public class MyHttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Logger logger;

    /**
     * volatile so a setLevel from another thread applies to the next request; intercept copies it
     * into a local so one request uses one level throughout.
     */
    private volatile okhttp3.logging.HttpLoggingInterceptor.Level level = okhttp3.logging.HttpLoggingInterceptor.Level.NONE;

    public MyHttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public MyHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * Change the level at which this interceptor logs.
     */
    public MyHttpLoggingInterceptor setLevel(okhttp3.logging.HttpLoggingInterceptor.Level level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public okhttp3.logging.HttpLoggingInterceptor.Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Assigned only inside the header-logging branch, so at BASIC level reports carry an empty
        // parameter.
        String parameter = "";
        okhttp3.logging.HttpLoggingInterceptor.Level level = this.level;

        Request request = chain.request();
        // At NONE, the request passes straight through, and neither logging nor error reporting
        // happens.
        if (level == okhttp3.logging.HttpLoggingInterceptor.Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == okhttp3.logging.HttpLoggingInterceptor.Level.BODY;
        boolean logHeaders = logBody || level == okhttp3.logging.HttpLoggingInterceptor.Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // As an application interceptor there is usually no connection yet, so the line is
        // labelled HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
        if (!logHeaders && hasRequestBody) {
            // contentLength may be -1 when the size is unknown, and it is printed as is.
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.contentType() != null) {
                    logger.log("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logger.log("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name)
                        && !"Content-Length".equalsIgnoreCase(name)) {
                    logger.log(name + ": " + headers.value(i));
                }
            }

            // When no body is logged, the parameter is everything after the first '?':
            // ".../list?page=2&size=20" gives "page=2&size=20"; indexOf > 0 ignores a '?' in the
            // first position.
            if (!logBody || !hasRequestBody) {
                String url = request.url().toString();
                if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
                    parameter = url.substring(url.indexOf("?") + 1);
                }
                logger.log("--> END " + request.method());
            } else if (bodyEncoded(request.headers())) {
                logger.log("--> END " + request.method() + " (encoded body omitted)");
            } else {//有请求体时才走到这里
                // The body is serialized here once for logging and again when the chain sends it.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // Uses the charset from Content-Type, falling back to UTF-8 when none is
                    // declared.
                    charset = contentType.charset(UTF8);
                }

                logger.log("");
                if (isPlaintext(buffer)) {
                    // For a text body, the whole body becomes the reported parameter; a binary
                    // body leaves it empty.
                    parameter = buffer.readString(charset);
                    logger.log(parameter);
                    logger.log("--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    logger.log("--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        // The timing covers only the rest of the chain, not the request logging above.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            Log.e("Exception", "<-- HTTP FAILED: " + e);
            throw e;
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", e.getMessage());
            return errorResponse(request, protocol);
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // -1 means the length is unknown, for example "unknown-length" instead of "512-byte".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logger.log("<-- "
                + response.code()
                + ' ' + response.message()
                + ' ' + response.request().url()
                + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log(headers.name(i) + ": " + headers.value(i));
            }

            if (!logBody || !HttpHeaders.hasBody(response)) {
                logger.log("<-- END HTTP");
            } else if (bodyEncoded(response.headers())) {
                logger.log("<-- END HTTP (encoded body omitted)");
            } else {
                okio.BufferedSource source = responseBody.source();
                // Buffers the whole body inside the source without consuming it, so the caller can
                // still read it and the clone below reads a copy.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        logger.log("");
                        logger.log("Couldn't decode the response body; charset is likely malformed.");
                        logger.log("<-- END HTTP");

                        // Returning here, like the binary case below, skips the error reporting at
                        // the end of the method.
                        return response;
                    }
                }

                if (!isPlaintext(buffer)) {
                    logger.log("");
                    logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    return response;
                }
                // An empty body prints nothing between the status line and the END line.
                if (contentLength != 0) {
                    logger.log("");
                    String responseBodyString = buffer.clone().readString(charset);
                    logger.log(responseBodyString);
                }

                logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }

        // isSuccessful covers codes 200..299, so redirects and the synthetic 300 also count as
        // failures.
        if (!response.isSuccessful()) {//请求失败
            String api_url = response.request().url().toString();
            String api_result;
            try {
                // Reads a copy of whatever is already in the source's buffer without consuming it;
                // when nothing was buffered, the result is empty and no report is filed.
                api_result = responseBody.source().buffer().clone().readString(UTF8);
            } catch (Exception e) {
                e.printStackTrace();
                api_result = "";
            }
            // The report endpoint is excluded so that a failing report request does not trigger
            // another report.
            if (api_url.contains("yd/exceptionlog/report")
                    || TextUtils.isEmpty(api_result))
                return response;

            ErrorLogRequest errorLogRequest = new ErrorLogRequest();
            // 1 and 2 match ErrorLogRequest.TYPE_GET and TYPE_POST; other methods leave
            // receive_way at 0.
            if (request.method().equals("GET")) {
                errorLogRequest.receive_way = 1;
            } else if (request.method().equals("POST")) {
                errorLogRequest.receive_way = 2;
            }
            errorLogRequest.parameter = parameter;
            errorLogRequest.api_status = response.code();
            errorLogRequest.api_result = api_result;
            errorLogRequest.api_url = response.request().url().toString();
            ErrorLogUtil.httpLogReportByOkHttp(errorLogRequest);

        } else {
            // Integer division truncates: with a threshold of 5, 4999 ms gives 4 and is not
            // reported, while 5000 ms is.
            long second = tookMs / 1000;
            if (second >= MMKVDefaultManager.getInstance().getHttpTimeoutUpload()) {//请求超时了
                ErrorLogRequest errorLogRequest = new ErrorLogRequest();
                if (request.method().equals("GET")) {
                    errorLogRequest.receive_way = 1;
                } else if (request.method().equals("POST")) {
                    errorLogRequest.receive_way = 2;
                }
                errorLogRequest.parameter = parameter;
                errorLogRequest.api_status = response.code();
                // The result text states the threshold in seconds, in place of a response body.
                errorLogRequest.api_result = "该接口从请求到返回花费的时间超过" + MMKVDefaultManager.getInstance().getHttpTimeoutUpload() + "s";
                errorLogRequest.api_url = response.request().url().toString();
                ErrorLogUtil.httpLogReportByOkHttp(errorLogRequest);
            }
        }
        return response;
    }

    private Response errorResponse(Request request, Protocol protocol) {
        // Builds a minimal response with code 300, an empty message and an empty body of length 0
        // and no content type.
        Response.Builder builder = new Response.Builder();
        builder.message("");
        builder.request(request);
        builder.protocol(protocol);
        builder.code(300);
        builder.body(new ResponseBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public okio.BufferedSource source() {
                return new Buffer();
            }
        });
        return builder.build();
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes and at most 16 code points; 16 code points of up
            // to 4 bytes fit in 64 bytes, so EOFException arises only when the body itself ends
            // mid-sequence.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // A control character that is not whitespace, such as NUL, marks the body as
                // binary; tabs and newlines do not.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Any encoding other than identity, such as gzip, counts as encoded, so the body is not
        // printed.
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
                // Writes through OkHttp's Platform at INFO level, used when no Logger is passed
                // in.
                Platform.get().log(Platform.INFO, message, null);
            }
        };
    }
}
