/*
 * Routes handler messages to the owning reporter only while the static serving flag is set, and
 * drops them otherwise. Codes 3 and 4 pass the Location to if__5 with different query tags. Code 2
 * forwards the String to jC when jC exists, and code 1 hands the Location to case_.
 */
package com.baidu.location.h;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.f_2;

/**
 * Dispatches location messages to the owning reporter while the service is running.
 */
class i extends Handler {
    final a reporter;

    i(a owner) {
        this.reporter = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (!f_2.isServing)
            return;
        switch (message.what) {
            default:
                return;
            case 3:
                this.reporter.if__5("&og=1", (Location) message.obj);
                return;
            case 4:
                this.reporter.if__5("&og=2", (Location) message.obj);
                return;
            case 2:
                if (this.reporter.jC != null)
                    this.reporter.jC.a((String) message.obj);
                return;
            // Case 1 has no body, so control leaves the switch and reaches the case_ call below.
            // Every other branch, including default, returns before that call.
            case 1:
        }
        this.reporter.case_((Location) message.obj);
    }
}
