/*
 * Enumerates four link enterprise kinds, each with a lookup code and a Chinese display name, and
 * resolves either string back to its constant by scanning values() in declaration order.
 */
package fan.aiflow.client.open.bean.enums;

public enum ALinkEnterpriseType {
    FEISHU("feishu", "飞书"),
    DING_DING("dingding", "钉钉"),
    ENTERPRISE_VX("enterpriseVx", "企业微信"),
    ENTERPRISE("enterprise", "企业");

    private final String code;
    private final String name;

    ALinkEnterpriseType(String code, String name) {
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
     * Matches the code exactly and case-sensitively; a null or unknown code matches nothing and
     * throws IllegalArgumentException instead of returning null.
     */
    public static ALinkEnterpriseType fromCode(String code) {
        for (ALinkEnterpriseType linkEnterpriseType : ALinkEnterpriseType.values()) {
            if (linkEnterpriseType.getCode().equals(code)) {
                return linkEnterpriseType;
            }
        }
        throw new IllegalArgumentException("Invalid code: " + code);
    }

    /**
     * Compares names ignoring case; null or unmatched names throw IllegalArgumentException.
     */
    public static ALinkEnterpriseType fromName(String name) {
        for (ALinkEnterpriseType linkEnterpriseType : ALinkEnterpriseType.values()) {
            if (linkEnterpriseType.getName().equalsIgnoreCase(name)) {
                return linkEnterpriseType;
            }
        }
        throw new IllegalArgumentException("Invalid name: " + name);
    }
}
