/*
 * Content-free form value: isEmpty returns true whatever the state.
 */
package fan.aiflow.client.open.bean.form;

/**
 * 空值
 */
public class ANullValue implements AValue {

    public static ANullValue of() {
        return new ANullValue();
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

}
