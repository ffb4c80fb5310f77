/*
 * String constants for topic names, a consumer group name and a reserved key used around service
 * tasks and listeners, plus a nested group of message attribute keys. Every value is a
 * compile-time constant, so changing one changes what every referencing class sends or looks up.
 */
package fan.aiflow.client.open.constant;

public interface AServiceConstants {
    String SERVICE_TASK_ACK_TOPIC = "aflow_service_task_ack";
    String SERVICE_TASK_INVOKE_TOPIC = "aflow_service_task_invoke_topic";
    String SERVICE_LISTENER_INVOKE_TOPIC = "aflow-service-listener-invoke-topic";
    String SERVICE_LISTENER_INVOKE_RETRY_TOPIC = "flow-service-listener-invoke-retry-topic";
    String SERVICE_TASK_TRIGGER_GROUP = "flow-service-task-trigger-group";
    String SERVICE_TASK_ERROR_EX_CODE_KEY = "__service_task_error_ex_code__";

    /**
     * Fields of a nested interface are also implicitly public static final; these name the keys
     * for flow order, task order, enterprise, environment, call result, error stack and return
     * value.
     */
    interface MessageKey {
        String PARAMETER_MQ_ATTR_KEY = "PARAMETER";
        String FLOW_ORDER_VARIABLE_KEY = "__FLOW_ORDER_VARIABLE__";
        String ACT_RU_EXECUTE_ID = "ACT_RU_EXECUTE_ID";
        String BUSINESS_KEY = "BUSINESS_KEY";
        String INVOKE_ERROR_STACK = "SERVICE_TASK_EXECUTE_ERROR_STACK";
        String FLOW_ORDER_ID = "A_FLOW_ORDER_ID";
        String TASK_ORDER_ID = "A_TASK_ORDER_ID";
        String ENTERPRISE_CODE = "A_ENTERPRISE_CODE";
        String ENVIRONMENT = "A_ENVIRONMENT";
        String INVOKE_RESULT = "A_SERVICE_INVOKE_RESULT";
        String ERROR_BOUNDARY_CODE = "A_ERROR_BOUNDARY_CODE";
        String RETURN_VALUE = "A_RETURN_VALUE";
    }
}
