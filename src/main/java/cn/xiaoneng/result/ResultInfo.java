/*
 * The code and text of one request's outcome, as public fields.
 */
package cn.xiaoneng.result;

/**
 * The outcome of a chat request the engine reports with onResult.
 */
public class ResultInfo {
	public int code;
	public String message;
}
