/*
 * Supplies an MQConfig from whatever source an implementation chooses.
 */
package fan.aiflow.mq.config;

public interface MqConfigLoader {

    MQConfig loadConfig();

}
