package fan.aiflow.client.open.util;

public class ATopicUtil {

    /**
     * The topic is enterpriseCode, appName and a fixed suffix, joined with underscores.
     */
    public static String serviceTaskInvokerTopic(String enterpriseCode,String appName){
        return String.format("%s_%s_%s", enterpriseCode, appName, "aflow_service_task_invoke_topic");
    }
}
