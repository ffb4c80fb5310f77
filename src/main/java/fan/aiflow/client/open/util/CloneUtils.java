/*
 * Deep-copies an object by writing it with a per-thread KryoX into an in-memory buffer and reading
 * the bytes back.
 */
package fan.aiflow.client.open.util;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import fan.aiflow.client.open.bean.inner.avro.KryoX;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CloneUtils {
    /**
     * One lazily created KryoX per thread. With registration not required, unregistered classes
     * can be written, with their class names recorded in the stream.
     */
    private static final ThreadLocal<KryoX> KRYO_THREAD_LOCAL = ThreadLocal.withInitial(() -> {
        KryoX kryoX = new KryoX();
        kryoX.setRegistrationRequired(false);
        return kryoX;
    });

    public static <T> T deepClone(T source) {
        // A null source is returned as null, without any serialization.
        if(source == null) return null;
        Output output = null;
        Input input = null;
        try {
            KryoX kryo = KRYO_THREAD_LOCAL.get();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            output = new Output(byteArrayOutputStream);

            // writeClassAndObject records the runtime class so that readClassAndObject rebuilds
            // the same type. The flush moves buffered bytes into the stream before toByteArray
            // reads it.
            kryo.writeClassAndObject(output, source);
            output.flush();

            byte[] byteArray = byteArrayOutputStream.toByteArray();
            input = new Input(new ByteArrayInputStream(byteArray), byteArray.length);

            return (T) kryo.readClassAndObject(input);
        } finally {
            // The nested finally closes output even when closing input throws.
            try {
                if(input !=null) {
                    input.close();
                }
            } finally {
                if(output != null) {
                    output.close();
                }
            }
        }
    }
}
