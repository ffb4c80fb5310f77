/*
 * Derives service identifiers: gen keeps a name under 100 characters as it is and otherwise
 * replaces it with the HashUtils.sha1 value, and genTag joins three parts with hyphens.
 */
package fan.aiflow.client.open.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AServiceTagUtil {

    private static final Logger log = LoggerFactory.getLogger(AServiceTagUtil.class);

    public static String gen(String serviceName){
        String finalName = serviceName;
        // A name of exactly 100 characters is already hashed, and a null name fails on length().
        if(finalName.length() >= 100){
            String hash = HashUtils.sha1(serviceName);
            log.warn("服务名:{} 长度超过100,此处进行哈希:{} 建议缩短名字长度", finalName,hash);
            finalName = hash ;
        }

        return finalName;
    }

    public static String genTag(String enterpriseCode,String appName,String serviceName){
        return String.format("%s-%s-%s", enterpriseCode, appName, serviceName);
    }
}
