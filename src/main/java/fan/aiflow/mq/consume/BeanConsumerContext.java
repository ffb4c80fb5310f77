/*
 * Holds what a reflective consumer needs: which bean and method get messages, plus topic, group,
 * tag filter, thread count and cache limit.
 */
package fan.aiflow.mq.consume;

import java.lang.reflect.Method;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BeanConsumerContext {

  private String topic;

  private String group;

  private Set<String> tags;

  private Object bean;

  private Method method;

  private int threadCount;

  private int maxCachedMessageCount;

}
