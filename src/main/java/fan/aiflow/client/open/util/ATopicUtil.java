/*
 * Builds the invoke topic as enterpriseCode_appName_ followed by the SERVICE_TASK_INVOKE_TOPIC
 * constant.
 */
package fan.aiflow.client.open.util;

import fan.aiflow.client.open.constant.AServiceConstants;

public class ATopicUtil {

    public static String serviceTaskInvokerTopic(String enterpriseCode,String appName){
        return String.format("%s_%s_%s", enterpriseCode, appName, AServiceConstants.SERVICE_TASK_INVOKE_TOPIC);
    }
}
