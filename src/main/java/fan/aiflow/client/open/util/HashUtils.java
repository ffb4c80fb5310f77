package fan.aiflow.client.open.util;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public class HashUtils {

    /**
     * SHA-1 of the UTF-8 text as 40 lowercase hex characters.
     */
    @SuppressWarnings("deprecation")
    public static String sha1(String text) {
        return Hashing.sha1().hashString(text, StandardCharsets.UTF_8).toString();
    }
}
