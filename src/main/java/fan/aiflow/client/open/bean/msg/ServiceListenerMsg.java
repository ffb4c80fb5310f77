/*
 * Serializable message holding a retry count and a list of items, each tying an
 * AServiceListenerEntity to a string param, a service tag and an index; Lombok builds accessors
 * and builders for both classes.
 */
package fan.aiflow.client.open.bean.msg;

import fan.aiflow.client.open.bean.entity.AServiceListenerEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ServiceListenerMsg implements Serializable {
    private static final long serialVersionUID = -2540816700040731464L;

    /**
     * Primitive int, so a no-args instance starts at 0, not null.
     */
    private int retryCount;

    private List<Item> items;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Item implements Serializable {
        private static final long serialVersionUID = -4957403280856428179L;

        private AServiceListenerEntity entity;

        private String param;

        private String serviceTag;

        private int index;
    }
}
