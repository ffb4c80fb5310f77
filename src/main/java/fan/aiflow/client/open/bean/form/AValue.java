/*
 * Common contract for form field values: each one reports whether it is empty, and Jackson reads
 * any AValue-typed property through AValueDeserializer.
 */
package fan.aiflow.client.open.bean.form;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fan.aiflow.client.open.serializer.AValueDeserializer;

import java.io.Serializable;

@JsonDeserialize(using = AValueDeserializer.class)
public interface AValue extends Serializable {
    /**
     * Without JsonIgnore, Jackson would treat isEmpty as a getter and write an extra "empty"
     * property for every implementation.
     */
    @JsonIgnore
    boolean isEmpty();
}
