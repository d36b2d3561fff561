package com.evralix.gduclient.handler;

import java.io.Serializable;

/**
 * Told about one Wi-Fi module action: start, the raw answer, the result (0 = answered, data is the
 * answer's text; -1 = no answer, data is null), end. Asynchronous actions call it on the main
 * thread.
 */
public interface ActionHandler {
    void doActionStart();

    void doActionRawData(Serializable data);

    void doActionResponse(int result, Serializable data);

    void doActionEnd();
}
