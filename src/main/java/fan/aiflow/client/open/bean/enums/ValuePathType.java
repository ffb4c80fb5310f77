/*
 * Enumerates value path codes with Chinese labels: range start and end, option label and value,
 * URL name and path, and an empty-coded NONE_PATH.
 */
package fan.aiflow.client.open.bean.enums;

public enum ValuePathType {
    RANGE_FROM("rangeFrom","开始时间"),
    RANGE_TO("rangeTo","结束时间"),
    OPTION_LABEL("optionLabel","名称"),
    OPTION_VALUE("optionValue","值"),
    URL_NAME("urlName","名称"),
    URL_PATH("urlPath","地址"),
    NONE_PATH("","无")
    ;

    ValuePathType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    private final String code;
    private final String name;


    /**
     * Unlike the other enums' lookups, a null or unmatched code returns null instead of throwing,
     * so callers must check the result.
     */
    public static ValuePathType getByCode(String code){
        for (ValuePathType pathType : values()) {
            if (pathType.code.equals(code)){
                return pathType;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
