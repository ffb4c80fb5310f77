/*
 * Serializable data holder for an enterprise's code, name, industry categories, description, staff
 * size, and message bus and cache settings, with Lombok generating the accessors.
 */
package fan.aiflow.client.open.bean.enterprise;

import lombok.Data;

import java.io.Serializable;

@Data
public class AEnterprise implements Serializable {
    //企业编码
    private String enterpriseCode;
    //企业名称
    private String enterpriseName;
    //所属行业分类
    private String industryCategory;
    //企业描述
    private String enterpriseDesc;
    //所属行业二级分类
    private String industrySubCategory = "";
    //组织规模
    private Integer staffSize;
    //消息总线配置
    private String mqConfig;
    //缓存配置
    private String cacheConfig;
}
