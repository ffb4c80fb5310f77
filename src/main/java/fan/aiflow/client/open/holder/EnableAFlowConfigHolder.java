/*
 * Holds the application name, app, enterprise code, environment type, IP, host name and port in
 * static fields that any class can read or overwrite through plain static accessors. The values
 * are process-wide and shared by every caller. Until a setter runs, the string getters return null
 * and getPort returns 0, so setup must happen before use. The fields are neither volatile nor
 * guarded, so the class itself gives no cross-thread visibility guarantee.
 */
package fan.aiflow.client.open.holder;

public class EnableAFlowConfigHolder {
    private static String appName;
    private static String app;
    private static String enterpriseCode;
    private static String environmentType;
    private static String ip;
    private static String hostName;
    private static int port;

    public static String getAppName() {
        return appName;
    }

    public static String getApp() {
        return app;
    }

    public static String getEnterpriseCode() {
        return enterpriseCode;
    }

    public static void setAppName(String appName) {
        EnableAFlowConfigHolder.appName = appName;
    }

    public static void setApp(String app) {
        EnableAFlowConfigHolder.app = app;
    }

    public static void setEnterpriseCode(String enterpriseCode) {
        EnableAFlowConfigHolder.enterpriseCode = enterpriseCode;
    }

    public static String getEnvironmentType() {
        return environmentType;
    }

    public static void setEnvironmentType(String environmentType) {
        EnableAFlowConfigHolder.environmentType = environmentType;
    }

    public static String getIp() {
        return ip;
    }

    public static void setIp(String ip) {
        EnableAFlowConfigHolder.ip = ip;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        EnableAFlowConfigHolder.port = port;
    }

    public static String getHostName() {
        return hostName;
    }

    public static void setHostName(String hostName) {
        EnableAFlowConfigHolder.hostName = hostName;
    }
}
