/*
 * Generic reply holding a flag, a message and a payload; error fills only msg, so success stays
 * false and data null.
 */
package fan.aiflow.client.open.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 流程服务的返回信封
 */
@Data
public class JsonResult<T> implements Serializable {
    private boolean success;
    private String msg;
    private T data;

    public static <T> JsonResult<T> error(String msg) {
        JsonResult<T> result = new JsonResult<>();
        result.setMsg(msg);
        return result;
    }
}
