/*
 * Each constant pairs a camel-case wire code with a Chinese display label. The two static lookups
 * scan values() in declaration order and throw IllegalArgumentException instead of returning null
 * when nothing matches.
 */
package fan.aiflow.client.open.bean.form;

/**
 * 回调表单类型
 */
public enum AComponentType {
    TEXT("text", "单行文本"),
    TEXT_AREA("textArea", "多行文本"),
    TEXT_NUMBER("textNumber", "数值"),
    RADIO("radio", "单选"),
    CHECKBOX("checkBox", "复选"),
    SELECT("select", "下拉单选"),
    SELECT_MULTIPLE("selectMultiple", "下拉复选"),
    DATE_SELECT("dateSelect", "日期"),
    DATE_RANGE_SELECT("dateRangeSelect", "日期区间"),
    VIEW_BOX("viewBox", "图文展示"),
    IMG("img", "图片上传"),
    VIDEO("video", "视频"),
    FILE("file", "附件"),
    TABLE("table", "表格"),
    GROUP("group", "分组"),
    COMBO_BOX("comboBox", "复合列表"),
    STAFF_SELECT("staffSelect", "员工"),
    TEL("tel", "电话"),
    DEPT_SELECT("deptSelect", "部门"),
    EMAIL("email", "邮箱"),
    RICH_TEXT("richText", "富文本"),
    CUSTOM("custom", "自定义"),
    ;

    private final String code;
    private final String name;

    AComponentType(String code, String name) {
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
     * Matches the code exactly and case-sensitively, so "textArea" yields TEXT_AREA but "textarea"
     * throws; a null code matches nothing and also throws.
     */
    public static AComponentType fromCode(String code) {
        for (AComponentType componentType : AComponentType.values()) {
            if (componentType.getCode().equals(code)) {
                return componentType;
            }
        }
        throw new IllegalArgumentException("Invalid code: " + code);
    }

    /**
     * Unlike fromCode, this compares labels ignoring case, which only matters for Latin letters; a
     * null name falls through to the exception.
     */
    public static AComponentType fromName(String name) {
        for (AComponentType componentType : AComponentType.values()) {
            if (componentType.getName().equalsIgnoreCase(name)) {
                return componentType;
            }
        }
        throw new IllegalArgumentException("Invalid name: " + name);
    }

}
