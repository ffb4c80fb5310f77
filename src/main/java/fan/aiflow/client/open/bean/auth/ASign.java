/*
 * Signs request JSON with HMAC-SHA256, keyed by the UTF-8 bytes of appSecret, giving 64 lowercase
 * hex characters. A null json is signed as "", while a null secret throws NullPointerException.
 */
package fan.aiflow.client.open.bean.auth;

import com.google.common.hash.Hashing;

import fan.aiflow.client.open.bean.Credential;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求签名: 以 appSecret 为密钥, 对请求 JSON 做 HMAC-SHA256, 输出十六进制
 */
public class ASign {

    public static String getHexSignature(Credential credential, String json) {
        return Hashing.hmacSha256(credential.getAppSecret().getBytes(StandardCharsets.UTF_8))
                .hashString(StringUtils.defaultString(json), StandardCharsets.UTF_8)
                .toString();
    }
}
