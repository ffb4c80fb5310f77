/*
 * Finds this host's address, name and HTTP port. The port comes from the first source that
 * answers, tried in a fixed order: the running Spring web server or the Spring Environment, then
 * Tomcat or Jetty MBeans over JMX, then the server.port system property. Spring classes are
 * reached only by reflection, so the code runs without Spring on the classpath. Failures in the
 * address, name, Spring and JMX lookups end in a fixed fallback or an empty result rather than an
 * exception.
 */
package fan.aiflow.client.open.util;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Optional;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * 工具类，用于获取本地主机的 IP 地址和服务端口
 */
public class ServerInfoUtils {

    /**
     * 获取本机 IP 地址
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Interfaces are taken in the order the platform lists them, so on a host with several
            // active interfaces the result is simply the first usable address found.
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                if (iface.isLoopback() || !iface.isUp()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    // A colon marks the IPv6 text form, so only IPv4 addresses are returned and an
                    // address such as fe80::1 is skipped.
                    if (addr.isLoopbackAddress() || addr.getHostAddress().contains(":")) {
                        continue;
                    }
                    return addr.getHostAddress();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1"; // 未找到可用地址或获取失败时返回本地 IP
    }


    /**
     * 获取本机名称
     */
    public static String getLocalName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when the host name cannot be resolved.
        return "localhost-";
    }

    /**
     * 获取服务端口
     */
    public static int getServerPort() {
        // 尝试从 Spring Boot 配置获取
        Optional<Integer> springPort = getSpringBootPort();
        if (springPort.isPresent()) {
            return springPort.get();
        }

        // 尝试从 JMX 获取
        Optional<Integer> jmxPort = getPortFromJmx();
        if (jmxPort.isPresent()) {
            return jmxPort.get();
        }

        // 尝试从系统属性获取
        String portStr = System.getProperty("server.port");
        if (portStr != null && !portStr.isEmpty()) {
            // A non-numeric property throws NumberFormatException to the caller, because nothing
            // here catches it.
            return Integer.parseInt(portStr);
        }

        // 默认返回 -1（未知端口）
        return -1;
    }

    // ---------- 内部方法：获取服务端口 ----------

    private static boolean isSpringBootEnvironment() {
        try {
            // Only checks that Spring Boot is on the classpath, not that an application is
            // running; the later lookups decide that.
            Class.forName("org.springframework.boot.SpringApplication");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Optional<Integer> getSpringBootPort() {
        if (!isSpringBootEnvironment()) {
            return Optional.empty();
        }

        try {
            // 通过反射获取 Spring Boot 的端口
            Class<?> appContextClass = Class.forName("org.springframework.boot.web.servlet.context.WebServerApplicationContext");
            Object appContext = getSpringApplicationContext();

            // Only a context that is a WebServerApplicationContext is asked for its web server,
            // and the port is the one that server reports.
            if (appContext != null && appContextClass.isInstance(appContext)) {
                Method getWebServerMethod = appContextClass.getMethod("getWebServer");
                Object webServer = getWebServerMethod.invoke(appContext);
                Method getPortMethod = webServer.getClass().getMethod("getPort");
                return Optional.of((Integer) getPortMethod.invoke(webServer));
            }
            // 备选：从 Environment 获取
            Object environment = getSpringEnvironment();
            if (environment != null) {
                Method getPropertyMethod = environment.getClass().getMethod("getProperty",
                        String.class);
                String portStr = (String) getPropertyMethod.invoke(environment,
                        "server.port");
                // A missing server.port leaves the other sources to getServerPort, and a
                // non-numeric value falls into the catch.
                if (portStr != null) {
                    return Optional.of(Integer.parseInt(portStr));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Optional.empty();
    }

    private static Optional<Integer> getPortFromJmx() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

            // Tomcat 通过 JMX 暴露端口
            ObjectName tomcatName = new ObjectName("Tomcat:type=Connector,*");
            for (ObjectName name : mBeanServer.queryNames(tomcatName, null)) {
                String protocol = (String) mBeanServer.getAttribute(name, "protocol");
                // Only a connector whose protocol starts with HTTP/1.1 counts, and the first match
                // is returned; others, such as AJP connectors, are skipped.
                if (protocol != null && protocol.startsWith("HTTP/1.1")) {
                    return Optional.of((Integer) mBeanServer.getAttribute(name, "port"));
                }
            }

            // Jetty 通过 JMX 暴露端口
            ObjectName jettyName = new ObjectName("org.eclipse.jetty.server:type=server,id=*");
            // Reached only when no Tomcat HTTP connector is found; the first Jetty server with a
            // non-null connectors attribute supplies the port.
            for (ObjectName name : mBeanServer.queryNames(jettyName, null)) {
                Object connectors = mBeanServer.getAttribute(name, "connectors");
                if (connectors != null) {
                    Method getLocalPortMethod = connectors.getClass().getMethod("getLocalPort");
                    return Optional.of((Integer) getLocalPortMethod.invoke(connectors));
                }
            }
        } catch (Exception ignored) {
        }
        return Optional.empty();
    }

    private static Object getSpringApplicationContext() {
        try {
            // Looks up the current web application context through Spring's ContextLoader. When
            // the Spring web classes are missing or the call fails, null stands for no context.
            Class<?> contextClass = Class.forName("org.springframework.web.context.ContextLoader");
            Method getCurrentContextMethod = contextClass.getMethod("getCurrentWebApplicationContext");
            return getCurrentContextMethod.invoke(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Object getSpringEnvironment() {
        // Fetches the context again instead of reusing the one that getSpringBootPort already
        // looked up.
        Object appContext = getSpringApplicationContext();
        if (appContext == null) {
            return null;
        }
        try {
            Method getEnvironmentMethod = appContext.getClass().getMethod("getEnvironment");
            return getEnvironmentMethod.invoke(appContext);
        } catch (Exception ignored) {
        }
        return null;
    }

}
