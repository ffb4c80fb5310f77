/*
 * Integer result codes: 0 success, -1 default failure, 1 business error.
 */
package fan.aiflow.client.open.bean.enums;

public interface StatusCode {
    /** 调用执行成功编号 */
    int SUCCESS_CODE = 0;

    /** 调用执行失败编号 */
    int DEFAULT_ERROR_CODE = -1;

    /** 调用执行业务异常编号 */
    int BUSINESS_ERROR_CODE = 1;
}
