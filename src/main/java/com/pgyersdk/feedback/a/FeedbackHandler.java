/*
 * Runs timed updates for its m owner on the given looper, keyed by message code. Code 20005
 * reports elapsed progress. Once elapsed time is within 10 seconds of owner.n, treated as
 * milliseconds, it hands over to code 20006, which re-posts itself every second as a countdown
 * until no time remains.
 */
package com.pgyersdk.feedback.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Date;

class FeedbackHandler extends Handler {
    final m owner;

    FeedbackHandler(m owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        int i;
        switch (message.what) {
            case 20003:
                // Maps any number into 1..3; for example, "7" gives 7 % 3 + 1 = 2.
                this.owner.j.a((Integer.valueOf(message.obj.toString()) % 3) + 1);
                return;
            case 20005:
                i = Integer.valueOf(message.obj.toString());
                this.owner.t = new Date().getTime();
                Log.i("duration", (this.owner.t - this.owner.r) / 1000 + " " + (this.owner.n - 10000) / 1000);
                // Close to the maximum duration: switch to the countdown
                if ((this.owner.t - this.owner.r) / 1000 >= (this.owner.n - 10000) / 1000) {
                    // With n = 60000 and 50000 ms elapsed, 50 >= 50 switches over and shows (60000
                    // - 50000) / 1000 = 10.
                    this.owner.w.a(-1, (int) (this.owner.n - (this.owner.t - this.owner.r)) / 1000);
                    // Drops pending progress ticks so only the countdown keeps running.
                    this.owner.E.removeMessages(20005);
                    this.owner.E.sendEmptyMessageDelayed(20006, 1000);
                    return;
                }
                this.owner.w.a(i, -1);
                this.owner.r();
                return;
            case 20006:
                this.owner.t = new Date().getTime();
                i = ((int) (this.owner.n - (this.owner.t - this.owner.r))) / 1000;
                // Integer division counts 999 ms left as 0, which ends the countdown.
                if (i <= 0) {
                    this.owner.q();
                    this.owner.i.setVisibility(View.GONE);
                    this.owner.k_2.setVisibility(View.VISIBLE);
                    m.access$4600(this.owner, this.owner.i);
                } else {
                    this.owner.E.sendEmptyMessageDelayed(20006, 1000);
                }
                // Sent on the final tick too, so a value of 0 or below is shown.
                this.owner.w.a(-1, i);
                return;
            default:
                return;
        }
    }
}
