/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run, recognises nothing. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Returned when createUtility has not run. */
    public static final int ERROR_ENGINE_INIT_FAIL = 20001;
}
