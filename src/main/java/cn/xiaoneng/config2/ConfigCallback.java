package cn.xiaoneng.config2;

import java.util.Map;

// 专用于获取sdk配置信息的Callback
public interface ConfigCallback {

	
    /**
     * 配置信息响应回调.
     * @param sid 站点id
     */
    void onConfigLoaded(String sid, Map<String,String > config);
}
