/*
 * Saves dictionary data on the engine after checking that a dict code and at least one field value
 * are present; the reply is returned as a Long.
 */
package fan.aiflow.client.open.api.impl;

import fan.aiflow.client.open.AFlowAccessor;
import fan.aiflow.client.open.Assert;
import fan.aiflow.client.open.api.DictDataApi;
import fan.aiflow.client.open.bean.dict.ADictData;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 存储字典数据
 */
public class DictDataApiImpl implements DictDataApi {
    private static final String SAVE_DICT_DATA_URL = "/aflow/api/dict/data/save";

    private final AFlowAccessor accessor;

    public DictDataApiImpl(AFlowAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public Long saveDictData(ADictData dictData) {
        Assert.notNull(dictData, "dictData不能为空!");
        Assert.notEmpty(dictData.getDictCode(), "dictCode不能为空!");
        Assert.isTrue(
                CollectionUtils.isNotEmpty(dictData.getFieldValues()), "fieldValues不能为空!");

        // A failed assert stops the call before this post, so no request is sent for incomplete
        // data.
        return accessor.post(SAVE_DICT_DATA_URL, dictData, Long.class);
    }
}
