/*
 * Sends signed requests to the flow server and retries them on a backup address. The constructor
 * picks the primary and backup base URLs from the server config by the credential's environment.
 * Each call then signs the JSON form of its payload with the credential, puts that signature in a
 * header and hands the request to HttpExecutor. The three call styles differ in when they fall
 * back: post only on a refused connection, get on any thrown exception, and getJson on any
 * unsuccessful result.
 */
package fan.aiflow.client.open;

import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.FlowServerConfig;
import fan.aiflow.client.open.bean.JsonResult;
import fan.aiflow.client.open.bean.auth.ASign;
import fan.aiflow.client.open.bean.enums.ASysEnvironmentType;
import fan.aiflow.client.open.util.JsonUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AFlow accessor
 *
 */
public class AFlowAccessor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private final Credential credential;
    private final Integer timeout;
    /**
     * Primary base URL; request paths are appended to it directly, so url arguments must carry
     * their own leading separator.
     */
    private final String domain;
    private final String backDomain;

    public AFlowAccessor(Credential credential, FlowServerConfig serverConfig, Integer timeout) {
        this.credential = credential;
        this.timeout = timeout;
        // Only an exact match with the prod constant's name selects the prod addresses; any other
        // value uses the beta domain for both fields, so outside prod the fallback goes to the
        // same host as the first try.
        this.domain = ASysEnvironmentType.prod.name().equals(credential.getSysEnvironmentType()) ? serverConfig.getProdDoMain() : serverConfig.getBetaDomain();
        this.backDomain = ASysEnvironmentType.prod.name().equals(credential.getSysEnvironmentType()) ? serverConfig.getProdBackDomain() : serverConfig.getBetaDomain();
    }

    public <R, T> T post(String url, R requestBody, Class<T> responseType) {
        Map<String, String> headerMap = new HashMap<>();
        // The signature covers the JSON text of the body, the same text HttpExecutor.post
        // serializes and sends.
        String hexSignature = ASign.getHexSignature(this.credential, JsonUtil.toJson(requestBody));
        headerMap.put(AClientConstants.A_SIGNATURE, hexSignature);
        // A null timeout becomes 60 seconds here; zero or a negative value passes through and
        // HttpExecutor turns it into 20.
        JsonResult<T> response = HttpExecutor.post(this.domain + url, requestBody, responseType, Optional.ofNullable(this.timeout).orElse(60), headerMap);

        // Only a refused connection goes on to the back domain: a POST that reached the server may
        // have been processed there, so it is not sent twice.
        if (!response.isSuccess() && StringUtils.isNotEmpty(this.backDomain)
                && StringUtils.contains(response.getMsg(), ConnectException.class.getName())) {
            logger.warn("response error:{}", response.getMsg());
            response = HttpExecutor.post(this.backDomain + url, requestBody, responseType, Optional.ofNullable(this.timeout).orElse(60), headerMap);
        }
        // Returns only the payload of the result, so a failed call and a successful call with no
        // data both yield null.
        return Optional.ofNullable(response).map(JsonResult::getData).orElse(null);
    }

    /**
     * Expects the response body to be the object itself, not a JsonResult envelope. Any exception
     * from the first call triggers one retry on the back domain, and an exception from that retry
     * reaches the caller.
     */
    public <R, T> T get(String url, R requestParams, Class<T> responseType) {
        Map<String, String> headerMap = new HashMap<>();
        String hexSignature = ASign.getHexSignature(this.credential, JsonUtil.toJson(requestParams));
        headerMap.put(AClientConstants.A_SIGNATURE, hexSignature);
        try {
            return HttpExecutor.getObject(this.domain + url, requestParams, responseType, Optional.ofNullable(this.timeout).orElse(60), headerMap);
        } catch (Exception e) {
            logger.warn("response error", e);
            return HttpExecutor.getObject(this.backDomain + url, requestParams, responseType, Optional.ofNullable(this.timeout).orElse(60), headerMap);
        }
    }

    /**
     * Parameters are signed as JSON but sent as a query string as well as a body. Any non-success
     * result retries, including HTTP errors and parse failures. Exceptions thrown by HttpExecutor
     * during building or transport are not caught here and skip the retry.
     */
    public <R, T> T getJson(String url, R requestParams, Class<T> responseType) {
        Map<String, String> headerMap = new HashMap<>();
        String hexSignature = ASign.getHexSignature(this.credential, JsonUtil.toJson(requestParams));
        headerMap.put(AClientConstants.A_SIGNATURE, hexSignature);
        JsonResult<T> response = HttpExecutor.getJsonObject(this.domain + url, requestParams, responseType, Optional.ofNullable(this.timeout).orElse(60), headerMap);
        if (!response.isSuccess() && StringUtils.isNotEmpty(this.backDomain)) {
            logger.warn("response error:{}", response.getMsg());
            response = HttpExecutor.getJsonObject(this.backDomain + url, requestParams, responseType, Optional.ofNullable(this.timeout).orElse(60), headerMap);
        }
        return Optional.ofNullable(response).map(JsonResult::getData).orElse(null);
    }

    public Credential getCredential() {
        return credential;
    }
}
