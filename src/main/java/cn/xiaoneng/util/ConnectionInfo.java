package cn.xiaoneng.util;

/**
 * The chat server connection of the settings (ChatSettings.connInfo); the local chat engine keeps
 * no server connection, so it holds nothing yet.
 */
public class ConnectionInfo {
}
