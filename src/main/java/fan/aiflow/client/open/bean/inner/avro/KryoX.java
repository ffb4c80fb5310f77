/*
 * The constructor sets the instantiator strategy once. A Kryo instance is not thread-safe, so each
 * thread needs its own KryoX.
 */
package fan.aiflow.client.open.bean.inner.avro;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * 无参构造器优先, 没有时由 objenesis 创建实例, 因此没有无参构造器的 bean 也能克隆
 */
public class KryoX extends Kryo {

    public KryoX() {
        setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    }
}
