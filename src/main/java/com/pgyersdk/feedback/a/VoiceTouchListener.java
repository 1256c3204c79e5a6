/*
 * Handles press and release on a voice button for its m owner, acting only while l.d() is true and
 * otherwise showing a toast. A press calls owner.p(). A release or cancel stamps owner.s and calls
 * owner.q(), then either discards a take shorter than one second or keeps it, storing its file
 * path and owner.j's text through h.a.
 */
package com.pgyersdk.feedback.a;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pgyersdk.PgyerProvider;
import com.pgyersdk.c.b;
import com.pgyersdk.f.h;
import com.pgyersdk.f.l;

import java.util.Date;

class VoiceTouchListener implements View.OnTouchListener {
    final m owner;

    VoiceTouchListener(m owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (l.d()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.owner.p();
                    this.owner.i.setText(b.a(1073));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.owner.s = new Date().getTime();
                    this.owner.i.setText(b.a(1072));
                    this.owner.q();
                    // Recordings shorter than one second are discarded
                    if (this.owner.s - this.owner.r < 1000) {
                        Toast.makeText(PgyerProvider.a_3, b.a(1075), Toast.LENGTH_SHORT).show();
                        // Clearing the file means nothing is stored for a discarded take, such as
                        // a 600 ms press.
                        this.owner.q = null;
                        this.owner.i.setVisibility(View.VISIBLE);
                        this.owner.k_2.setVisibility(View.GONE);
                    } else {
                        this.owner.i.setVisibility(View.GONE);
                        this.owner.k_2.setVisibility(View.VISIBLE);
                        if (this.owner.q != null) {
                            h.a("voicefile", this.owner.q.getAbsolutePath());
                            h.a("voiceTime", this.owner.j.getText().toString());
                        }
                    }
                    m.access$4600(this.owner, v);
                    break;
            }
        } else {
            Toast.makeText(PgyerProvider.a_3, b.a(1074), Toast.LENGTH_SHORT).show();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
