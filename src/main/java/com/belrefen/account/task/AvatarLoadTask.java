/*
 * Sends the given ids, with the putSessionParams set for "confirmStudyTime", to ApiUrls.doTimeUrl.
 * parseData does nothing, so no data from the reply is kept.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 确认学习记录文件已上传：提交文件编号（日期），以逗号分隔
 */
public class AvatarLoadTask extends JsonApiRequest {

    private String ids;

    public AvatarLoadTask(ResultCallback callback, short id, String ids) {
        super(callback, id);
        this.ids = ids;
    }

    @Override
    protected Map<String, String> buildParams() {
        // The request URL is chosen here, while the parameters are built.
        url = ApiUrls.doTimeUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSessionParams(params, "confirmStudyTime");
        params.put("ids", ids);
        return params;
    }

    @Override
    protected void parseData(String dataString) {
    }
}
