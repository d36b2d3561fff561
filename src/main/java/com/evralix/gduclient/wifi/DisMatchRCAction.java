package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

/** Drops the remote controller's pairing; answer {"result":"success"}. */
public class DisMatchRCAction extends Action {
    @Override
    protected String getName() {
        return "disMatchRC";
    }
}
