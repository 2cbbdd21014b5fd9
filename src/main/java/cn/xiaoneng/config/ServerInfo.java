/*
 * Holds the server addresses of one site as public fields, plus a result code and the time the
 * list was fetched.
 */
package cn.xiaoneng.config;

/**
 * The chat servers of a site, as the flash server lists them (ChatSettings.fetchServerInfo).
 */
public class ServerInfo {
	public int resultCode;
	public String t2dStatus;
	public String tchatGoUrl;
	public String fileServer;
	public String manageServer;
	public String trailServer;
	public String imMqttServer;
	public String t2dMqttServer;
	public String tchatMqttServer;
	public String imServer2;
	public String t2dServer2;
	public String tchatServer2;
	public String agentServer;
	public String history;
	public String coopUrl;
	public String queryUrl;
	public String apiServer;
	/** when the list was fetched, ms */
	public long fetchTime;

	/**
	 * Stamps fetchTime with the device clock in milliseconds; callers set it once the fields are
	 * filled, so later code can tell the list's age.
	 */
	public void updateFetchTime() {
		fetchTime = System.currentTimeMillis();
	}
}
