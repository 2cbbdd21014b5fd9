// Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk), written for
// this project: thrown when the SDK is given an unusable value, such as an empty login id.
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
