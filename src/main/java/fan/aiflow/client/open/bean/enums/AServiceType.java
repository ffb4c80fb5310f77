/*
 * Names the two communication protocols, MQ and HTTP, whose code and name are the same string, and
 * maps a string back to its constant by linear scan.
 */
package fan.aiflow.client.open.bean.enums;

/**
 * <p> 通信协议 </p>
 *
 **/
public enum AServiceType {
    MQ("MQ", "MQ"),
    HTTP("HTTP", "HTTP");

    private final String code;
    private final String name;

    AServiceType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-sensitive, so "mq" is rejected here with IllegalArgumentException while fromName
     * accepts it.
     */
    public static AServiceType fromCode(String code) {
        for (AServiceType aServiceType : AServiceType.values()) {
            if (aServiceType.getCode().equals(code)) {
                return aServiceType;
            }
        }
        throw new IllegalArgumentException("Invalid code: " + code);
    }

    /**
     * Because code and name coincide, this is the case-insensitive form of fromCode; null or
     * unmatched input throws.
     */
    public static AServiceType fromName(String name) {
        for (AServiceType aServiceType : AServiceType.values()) {
            if (aServiceType.getName().equalsIgnoreCase(name)) {
                return aServiceType;
            }
        }
        throw new IllegalArgumentException("Invalid name: " + name);
    }
}
