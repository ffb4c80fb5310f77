/*
 * Lower-level sink that takes listeners; registration hands wrapped listeners to it.
 */
package fan.aiflow.mq.consume;

public interface PhysicalMessageListener {

  void registerMessageListener(MessageListener messageListener);

}
