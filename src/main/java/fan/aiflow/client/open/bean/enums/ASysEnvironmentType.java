/*
 * Lists the two environments, prod and beta, by constant name.
 */
package fan.aiflow.client.open.bean.enums;

/**
 * 环境枚举
 */
public enum ASysEnvironmentType {
    prod,
    beta
}
