/*
 * Wraps a single plain value returned by a service task in an AEntity, so it can carry workflow
 * invocation data.
 */
package fan.aiflow.client.open.bean.entity;

import fan.aiflow.client.open.anotation.AField;

@AField(doc = "ServiceTask 返回的原生类型值包装")
public class DefaultAEntity implements AEntity {

    @AField(doc = "系统生成的包装返回值")
    private Object singleResult;

    public Object getSingleResult() {
        return singleResult;
    }

    public void setSingleResult(Object singleResult) {
        this.singleResult = singleResult;
    }
}
