/*
 * Wraps a list of form URLs as one form value; it counts as empty when the list is null or has no
 * elements.
 */
package fan.aiflow.client.open.bean.form;

import java.util.List;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 多链接值
 */
@Data
public class AMultUrlValue implements AValue {
    private List<AFormUrl> urls;

    public static AMultUrlValue of(List<AFormUrl> urls) {
        AMultUrlValue urlValue = new AMultUrlValue();
        urlValue.setUrls(urls);
        return urlValue;
    }

    @Override
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(urls);
    }
}
