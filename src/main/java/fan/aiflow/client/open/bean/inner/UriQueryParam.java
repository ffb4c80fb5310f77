package fan.aiflow.client.open.bean.inner;

import java.io.Serializable;

/**
 * Uri 上的查询参数
 */
public class UriQueryParam implements Serializable {
}
