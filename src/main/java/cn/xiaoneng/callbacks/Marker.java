/*
 * Interface that declares no methods or constants, so implementing it costs nothing.
 */
package cn.xiaoneng.callbacks;

public interface Marker {
}
