/*
 * Serializable callback result holding one untyped value; Lombok's @Data generates its getter,
 * setter, equals, hashCode and toString.
 */
package fan.aiflow.client.open.bean.resp;

import lombok.Data;

import java.io.Serializable;

/**
 * 默认的 callback 返回实体，formValue 为回调返回的值。
 *
 */
@Data
public class DefaultCallbackResp implements Serializable {

    private static final long serialVersionUID = 6504538505089515291L;

    private Object formValue;

}
