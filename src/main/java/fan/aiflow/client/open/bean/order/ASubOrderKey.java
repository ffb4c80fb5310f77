/*
 * Pairs a key code with its label to link a sub-flow run, as a serializable Lombok bean with a
 * builder.
 */
package fan.aiflow.client.open.bean.order;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 子流程关联关键字
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ASubOrderKey implements Serializable {

    private String keyCode;

    //关联字名称
    private String keyLabel;

    /**
     * Builds through the no-arg constructor and setters, so null arguments are stored as given.
     */
    public static ASubOrderKey of(String keyCode,String keyLabel){
        ASubOrderKey key=new ASubOrderKey();
        key.setKeyCode(keyCode);
        key.setKeyLabel(keyLabel);
        return key;
    }
}
