/*
 * Flow operator actions, each with a string code and a display name, looked up from either string
 * by a linear scan over values() that throws IllegalArgumentException when nothing matches.
 */
package fan.aiflow.client.open.bean.order;

public enum AFlowOperatorType {
    // 流程动作 accept：领取，pass 处理，transfer 转交，rebut 驳回，reject 拒绝，revoke 撤销，cc 抄送，urge 催办，remark 备注，robot_trigger 机器人触发
    ACCEPT("accept", "领取"),
    PASS("pass", "处理"),
    TRANSFER("transfer", "转交"),
    REBUT("rebut", "驳回"),
    REJECT("reject", "拒绝"),
    REVOKE("revoke", "撤销"),
    CC("cc", "抄送"),
    URGE("urge", "催办"),
    REMARK("remark", "备注"),
    ROBOT_TRIGGER("robot_trigger", "系统处理"),
    /**
     * These two codes are camelCase, unlike the lowercase or snake_case codes above, and fromCode
     * needs the exact spelling.
     */
    APPLY_SUB_FLOW("applySubFlow", "发起子流程"),
    FINISH_APPLY_SUB_FLOW("finishApplySubFlow", "完成发起子流程"),
    ;


    private final String code;

    private final String name;

    AFlowOperatorType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


    public static AFlowOperatorType fromCode(String code) {
        for (AFlowOperatorType aFlowOperatorType : AFlowOperatorType.values()) {
            // Calling equals on the constant's code lets a null argument reach the exception
            // rather than throw NullPointerException; the match is case-sensitive, so "Accept"
            // fails.
            if (aFlowOperatorType.getCode().equals(code)) {
                return aFlowOperatorType;
            }
        }
        throw new IllegalArgumentException("Invalid code: " + code);
    }

    public static AFlowOperatorType fromName(String name) {
        for (AFlowOperatorType aFlowOperatorType : AFlowOperatorType.values()) {
            // Unlike fromCode, this ignores case, and a null name also falls through to the
            // exception.
            if (aFlowOperatorType.getName().equalsIgnoreCase(name)) {
                return aFlowOperatorType;
            }
        }
        throw new IllegalArgumentException("Invalid name: " + name);
    }
}
