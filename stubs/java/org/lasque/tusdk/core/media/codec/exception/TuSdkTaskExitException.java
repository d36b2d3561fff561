/* Stand-in for the TuSDK video SDK (not served by any registry): a codec task that was stopped before its end. */
package org.lasque.tusdk.core.media.codec.exception;

public class TuSdkTaskExitException extends Exception {
}
