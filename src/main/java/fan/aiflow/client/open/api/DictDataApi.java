package fan.aiflow.client.open.api;

import fan.aiflow.client.open.bean.dict.ADictData;

/**
 * 数据字典
 *
 */
public interface DictDataApi {

    /**
     * 存储字典数据
     *
     * @param dictData
     * @return
     */
    Long saveDictData(ADictData dictData);
}
