/*
 * Runs HTTP calls for the flow client over one shared asynchronous client and turns JSON responses
 * into objects. Each public method serializes its input with JsonUtil and builds a request with a
 * per-call timeout. It then blocks on the future for up to that many seconds. post and
 * getJsonObject expect a JsonResult envelope, and getObject parses the body straight into the
 * requested type. Failures surface differently: post never throws and returns an error result,
 * while the two GET methods throw RuntimeException when building the request or waiting on it
 * fails.
 */
package fan.aiflow.client.open;

import com.fasterxml.jackson.databind.JavaType;

import fan.aiflow.client.open.bean.JsonResult;
import fan.aiflow.client.open.util.JsonUtil;

import io.netty.buffer.PooledByteBufAllocator;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.MapUtils;
import org.asynchttpclient.AsyncHttpClient;
import org.asynchttpclient.DefaultAsyncHttpClient;
import org.asynchttpclient.DefaultAsyncHttpClientConfig;
import org.asynchttpclient.Dsl;
import org.asynchttpclient.Request;
import org.asynchttpclient.RequestBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpExecutor {

    private static final Logger logger = LoggerFactory.getLogger(HttpExecutor.class);

    private static final String JSON_CONTENT_TYPE = "application/json";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String CHARACTER_SET_UTF8 = "UTF-8";

    /**
     * Created once when the class loads and reused by every call. The 6000 ms request timeout is
     * only a default, since every request here sets its own. Up to 100 connections per host are
     * pooled and kept idle for 180000 ms, that is three minutes.
     */
    private static final AsyncHttpClient httpClient = new DefaultAsyncHttpClient(
            new DefaultAsyncHttpClientConfig.Builder()
                    .setConnectTimeout(6000)            // 连接超时
                    .setRequestTimeout(6000)           // 请求超时
                    .setAllocator(PooledByteBufAllocator.DEFAULT)
                    .setCompressionEnforced(true)
                    .setTcpNoDelay(true)                // 禁用Nagle算法
                    .setKeepAlive(true)                 // 启用keep-alive
                    .setMaxConnectionsPerHost(100)      // 每个主机的最大连接数
                    .setPooledConnectionIdleTimeout(180000)
                    .build()
    );

    public static AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Every exception, including a timeout while waiting, becomes an error result. The exception's
     * message is what AFlowAccessor.post searches for the ConnectException class name before it
     * retries.
     */
    public static <R, T> JsonResult<T> post(String url, R requestPayload, Class<T> responseType, Integer timeout, Map<String, String> headerMap) {
        try {
            // 创建请求构建器
            String jsonPayload = JsonUtil.toJson(requestPayload);
            RequestBuilder requestBuilder = Dsl
                    .post(url)
                    .setHeader(HEADER_CONTENT_TYPE, JSON_CONTENT_TYPE)
                    .setBody(jsonPayload)
                    .setRequestTimeout((int) TimeUnit.SECONDS.toMillis(getOrDefault(timeout)));
            // 设置header
            if (MapUtils.isNotEmpty(headerMap)) {
                // Caller headers are added after Content-Type, so the signature header travels
                // with every request that has one.
                Optional.of(headerMap).ifPresent(map -> map.forEach(requestBuilder::addHeader));
            }
            // 记录请求日志
            logger.info("post url:{},jsonPayload:{}", url, jsonPayload);
            // 执行请求并解析返回对象
            return executeJsonRequest(requestBuilder.build(), responseType)
                    .get(getOrDefault(timeout), TimeUnit.SECONDS);
        } catch (Exception e) {
            logger.error("Error creating request", e);
            return JsonResult.error("Error creating request: " + e.getMessage());
        }
    }

    /**
     * The parameters go into the URL query and are also sent as a JSON body on the GET. A non-200
     * status or a parse failure surfaces as a RuntimeException from get, which the catch wraps
     * again.
     */
    public static <R, T> T getObject(String url, R requestParams, Class<T> responseType, Integer timeout, Map<String, String> headerMap) {
        try {
            // 构建URL查询参数
            String queryString = buildQueryString(requestParams);
            // 创建请求构建器
            RequestBuilder requestBuilder = Dsl.get(url + "?" + queryString)
                    .setHeader(HEADER_CONTENT_TYPE, JSON_CONTENT_TYPE)
                    .setBody(JsonUtil.toJson(requestParams))
                    .setRequestTimeout((int) TimeUnit.SECONDS.toMillis(getOrDefault(timeout)));
            // 设置header
            if (MapUtils.isNotEmpty(headerMap)) {
                Optional.of(headerMap).ifPresent(map -> map.forEach(requestBuilder::addHeader));
            }
            // 执行请求并解析返回对象
            return executeRequest(requestBuilder.build(), responseType)
                    .get(getOrDefault(timeout), TimeUnit.SECONDS);
        } catch (Exception e) {
            logger.error("Error creating request", e);
            throw new RuntimeException("Error creating request: " + e.getMessage());
        }
    }

    /**
     * HTTP errors and parse failures come back as an error result. Only failures in building the
     * request or waiting on it are thrown.
     */
    public static <R, T> JsonResult<T> getJsonObject(String url, R requestParams, Class<T> responseType, Integer timeout, Map<String, String> headerMap) {
        try {
            // 构建URL查询参数
            String queryString = buildQueryString(requestParams);
            // 创建请求构建器
            RequestBuilder requestBuilder = Dsl.get(url + "?" + queryString)
                    .setHeader(HEADER_CONTENT_TYPE, JSON_CONTENT_TYPE)
                    .setBody(JsonUtil.toJson(requestParams))
                    .setRequestTimeout((int) TimeUnit.SECONDS.toMillis(getOrDefault(timeout)));
            // 设置header
            if (MapUtils.isNotEmpty(headerMap)) {
                Optional.of(headerMap).ifPresent(map -> map.forEach(requestBuilder::addHeader));
            }
            // 执行请求并解析返回对象
            return executeJsonRequest(requestBuilder.build(), responseType)
                    .get(getOrDefault(timeout), TimeUnit.SECONDS);

        } catch (Exception e) {
            logger.error("Error creating request", e);
            throw new RuntimeException("Error creating request: " + e.getMessage());
        }
    }

    /**
     * Only status 200 is parsed; any other code, 201 included, becomes an error result naming that
     * code. The body is read as a JsonResult whose data is typed as responseType.
     */
    private static <T> CompletableFuture<JsonResult<T>> executeJsonRequest(Request request, Class<T> responseType) {
        return getHttpClient().executeRequest(request)
                .toCompletableFuture()
                .thenApply(response -> {
                    try {
                        if (response.getStatusCode() == 200) {
                            // 创建泛型类型的JavaType
                            JavaType javaType = JsonUtil.getJsonMapper().getTypeFactory().constructParametricType(
                                    JsonResult.class,
                                    JsonUtil.getJsonMapper().getTypeFactory().constructType(responseType)
                            );
                            return JsonUtil.getJsonMapper().readValue(response.getResponseBody(), javaType);
                        } else {
                            return JsonResult.error("HTTP Error: " + response.getStatusCode());
                        }
                    } catch (Exception e) {
                        logger.error("Error parsing response", e);
                        return JsonResult.error("Error parsing response: " + e.getMessage());
                    }
                });
    }

    /**
     * The body is parsed directly into responseType with no envelope. A non-200 status throws
     * inside the try, so the catch wraps it again and the message reads "Error parsing response:
     * HTTP Error: " followed by the status and body.
     */
    private static <T> CompletableFuture<T> executeRequest(Request request, Class<T> responseType) {
        return getHttpClient().executeRequest(request)
                .toCompletableFuture()
                .thenApply(response -> {
                    try {
                        if (response.getStatusCode() == 200) {
                            return JsonUtil.getJsonMapper().readValue(response.getResponseBody(), responseType);
                        } else {
                            throw new RuntimeException("HTTP Error: " + response.getStatusCode() + " " + response.getResponseBody());
                        }
                    } catch (Exception e) {
                        logger.error("Error parsing response", e);
                        throw new RuntimeException("Error parsing response: " + e.getMessage());
                    }
                });
    }

    /**
     * Null, zero or negative means 20 seconds; for example 0 gives 20 and 45 stays 45.
     */
    private static long getOrDefault(Integer timeout) {
        if (timeout != null && timeout > 0) {
            return timeout;
        }
        return 20;
    }


    private static <R> String buildQueryString(R requestParams) {
        // 将对象属性转换为URL参数
        Map<String, Object> params = JsonUtil.ofMap(requestParams, String.class, Object.class);
        return buildQueryString(params);
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined with ampersands in the map's iteration
     * order. For example {a:"x y", b:1} gives "a=x+y&b=1". A null map gives an empty string.
     */
    private static String buildQueryString(Map<String, Object> params) {
        try {
            StringBuilder queryString = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (queryString.length() != 0) {
                        queryString.append("&");
                    }
                    queryString.append(URLEncoder.encode(entry.getKey(), CHARACTER_SET_UTF8))
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue().toString(), CHARACTER_SET_UTF8));
                }
            }
            return queryString.toString();
        } catch (Exception e) {
            // Any exception, such as calling toString on a null value, drops the whole query
            // rather than a single pair.
            logger.error("Error building query string", e);
            return "";
        }
    }
}
