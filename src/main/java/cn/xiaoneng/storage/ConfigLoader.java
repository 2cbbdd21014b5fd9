/*
 * Copies ten fixed settings from the preference store named xnsdkconfig, read through
 * ConfigPreferences, into a new string map keyed by the same names.
 */
package cn.xiaoneng.storage;

import android.content.Context;

import cn.xiaoneng.util.ConfigPreferences;

import java.util.HashMap;
import java.util.Map;

public class ConfigLoader {

	public static Map<String,String> loadConfig(Context con){
		Map<String,String> config = new HashMap<String, String>();
		// The map is always returned and is never null. If reading throws, it holds only the keys
		// put before the failure, and the remaining keys are absent.
		try {
			ConfigPreferences p = new ConfigPreferences(con,"xnsdkconfig");
			config.put("xn_flashserver_url_online", p.getString("xn_flashserver_url_online"));
			config.put("xn_flashserver_url_rd", p.getString("xn_flashserver_url_rd"));
			config.put("xn_flashserver_url_test", p.getString("xn_flashserver_url_test"));
			config.put("xn_spname", p.getString("xn_spname"));
			config.put("xn_trailsessionrefreshtime", p.getString("xn_trailsessionrefreshtime"));
			config.put("xn_pic_dir", p.getString("xn_pic_dir"));
			config.put("xn_pic_thumb_dir", p.getString("xn_pic_thumb_dir"));
			config.put("xn_audio_dir", p.getString("xn_audio_dir"));
			config.put("xn_file_dir", p.getString("xn_file_dir"));
			config.put("xn_pic_user_manage_dir", p.getString("xn_pic_user_manage_dir"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}
}
