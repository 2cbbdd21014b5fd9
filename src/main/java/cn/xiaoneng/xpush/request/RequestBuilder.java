/*
 * Builds request strings of the form {"method": name, "params": [...]} with positional parameters.
 * Each method creates the object, appends its arguments to the params array in a fixed order and
 * returns the serialized JSON.
 */
package cn.xiaoneng.xpush.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	
	
	/**
	 * Example: clientId "c1" and sessionId "s1" give
	 * {"method":"remoteKeepAlive","params":["c1","s1"]}.
	 */
	public static String buildRemoteKeepAlive(String clientId, String sessionId)
	    {
	        JSONObject jb = null;
	        try
	        {
	            jb = new JSONObject();
	            jb.put("method", "remoteKeepAlive");
	            JSONArray jp = new JSONArray();
	            jp.put(clientId);
	            jp.put(sessionId);
	            jb.put("params", jp);
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
	        return jb.toString();
	    }
	    
	 
	    /**
	     * Params keep the order clientId, sessionId, from, to, roomId; from and to are written as
	     * JSON numbers, not strings.
	     */
	    public static String buildRoomConnect(String clientId, String sessionId,
				long from, long to, String roomId)
	    {
	        JSONObject jb = null;
	        try
	        {
	            jb = new JSONObject();
	            jb.put("method", "roomConnect");
	            JSONArray jp = new JSONArray();
	            jp.put(clientId);
	            jp.put(sessionId);
	            jp.put(from);
	            jp.put(to);
	            jp.put(roomId);
	            jb.put("params", jp);
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
	        return jb.toString();
	    }
	    
	 
	    /**
	     * Params keep the order clientId, settingId, uId under the method name
	     * clearSettingUnReadMsgCount.
	     */
	    public static String buildClearUnreadCount(String clientId, String settingId, String uId)
	    {
	        JSONObject jb = null;
	        try
	        {
	            jb = new JSONObject();
	            jb.put("method", "clearSettingUnReadMsgCount");
	            JSONArray jp = new JSONArray();
	            jp.put(clientId);
	            jp.put(settingId);
	            jp.put(uId);
	            jb.put("params", jp);
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
	        return jb.toString();
	    }

}
