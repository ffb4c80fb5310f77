/*
 * Fixed set of task outcomes, each pairing a code with a Chinese label; both lookups scan every
 * constant in order and throw IllegalArgumentException, never returning null.
 */
package fan.aiflow.client.open.bean.order;

public enum ATaskResult {

    AGREE("AGREE", "同意"),
    REJECT("REJECT", "拒绝"),
    REBUT("REBUT", "驳回"),
    REVOKE("REVOKE", "撤销"),
    REDO("REDO", "撤回"),
    BOUNDARY_EVENT_TRIGGER("BOUNDARY_EVENT_TRIGGER", "边界事件触发"),
    ROBOT_TASK_TRIGGER("ROBOT_TASK_TRIGGER", "机器任务触发");


    private final String code;
    private final String name;

    ATaskResult(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static ATaskResult fromCode(String code) {
        for (ATaskResult aTaskResult : ATaskResult.values()) {
            // Exact, case-sensitive code match; a null argument matches nothing and reaches the
            // exception.
            if (aTaskResult.getCode().equals(code)) {
                return aTaskResult;
            }
        }
        throw new IllegalArgumentException("Invalid code: " + code);
    }

    public static ATaskResult fromName(String name) {
        for (ATaskResult aTaskResult : ATaskResult.values()) {
            // Case-insensitive label match, though these labels have no case; null also ends in
            // the exception.
            if (aTaskResult.getName().equalsIgnoreCase(name)) {
                return aTaskResult;
            }
        }
        throw new IllegalArgumentException("Invalid name: " + name);
    }
}
