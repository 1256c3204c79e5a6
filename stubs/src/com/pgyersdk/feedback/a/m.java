// Stand-in for the Pgyer SDK's voice feedback view (com.pgyersdk.feedback.a.m): a record button driven by the
// project's VoiceTouchListener, a MediaRecorder recording, a panel with the volume level and the countdown fed by
// the project's FeedbackHandler, and the recorded clip (its length; a tap plays it back).
package com.pgyersdk.feedback.a;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pgyersdk.PgyerProvider;
import com.pgyersdk.c.b;

import java.io.File;
import java.util.Date;

public class m extends LinearLayout {
    private static final String TAG = "PgyerFeedback";
    /** Volume steps shown by the level image. */
    static final int LEVELS = 7;

    /** Record button; VoiceTouchListener records while it is pressed. */
    final Button i;
    /** Recorded clip: its length as text, and a 1..3 level while it plays. */
    final ClipLabel j;
    /** Row of the recorded clip, shown once a clip is kept. */
    final LinearLayout k_2;
    /** Volume level image and countdown, shown while recording. */
    final LevelPanel w;
    final Handler E;
    /** Maximum recording length in ms. */
    long n = 60000;
    /** Clip file; null when there is no clip to keep. */
    File q;
    /** Recording start, end (button released) and last tick, in ms. */
    long r, s, t;

    MediaRecorder recorder;
    MediaPlayer player;
    int playTicks;

    public m(Context context) {
        super(context);
        if (PgyerProvider.a_3 == null) {
            // the SDK's provider normally sets this at app start
            PgyerProvider.a_3 = context.getApplicationContext();
        }
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        E = new FeedbackHandler(this, Looper.getMainLooper());

        w = new LevelPanel(context);
        w.setVisibility(GONE);
        addView(w);

        i = new Button(context);
        i.setText(b.a(1072));
        i.setOnTouchListener(new VoiceTouchListener(this));
        addView(i);

        k_2 = new LinearLayout(context);
        k_2.setVisibility(GONE);
        j = new ClipLabel(context);
        k_2.addView(j);
        k_2.setOnClickListener(v -> play());
        addView(k_2);
    }

    /** Starts recording into a new clip file and starts sampling the volume. */
    void p() {
        E.removeMessages(20005);
        E.removeMessages(20006);
        r = new Date().getTime();
        q = new File(getContext().getCacheDir(), "voice_" + r + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(q.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.w(TAG, "recording did not start", e);
            recorder.release();
            recorder = null;
            q = null;
        }
        w.a(1, -1);
        w.setVisibility(VISIBLE);
        r();
    }

    /** Stops the recording (once) and shows its length on the clip row. */
    void q() {
        E.removeMessages(20005);
        E.removeMessages(20006);
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no audio was captured yet; the clip is then unusable
            q = null;
        }
        recorder.release();
        recorder = null;
        long seconds = Math.min(Math.max(s, t) - r, n) / 1000;
        j.setText(Math.max(seconds, 1) + "\"");
    }

    /** Samples the recorder's volume and hands it to the handler (20005) a moment later. */
    void r() {
        int amplitude = recorder == null ? 0 : recorder.getMaxAmplitude();
        int level = Math.min(LEVELS, 1 + amplitude * LEVELS / 32768);
        E.sendMessageDelayed(E.obtainMessage(20005, level), 200);
    }

    /** Recording ended: the level panel goes away and the button is released. */
    static void access$4600(m owner, View button) {
        owner.w.setVisibility(GONE);
        button.setPressed(false);
    }

    /** Plays the kept clip; the handler animates the clip's level (20003) while it plays. */
    void play() {
        if (q == null || player != null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(q.getAbsolutePath());
            player.prepare();
        } catch (Exception e) {
            Log.w(TAG, "clip cannot be played", e);
            player.release();
            player = null;
            return;
        }
        player.setOnCompletionListener(mp -> {
            E.removeCallbacks(playTick);
            mp.release();
            player = null;
            j.a(3);
        });
        player.start();
        playTicks = 0;
        E.post(playTick);
    }

    final Runnable playTick = new Runnable() {
        @Override
        public void run() {
            E.obtainMessage(20003, playTicks++).sendToTarget();
            E.postDelayed(this, 300);
        }
    };

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The clip's length text with a three-step level bar in front of it. */
    class ClipLabel extends TextView {
        private final ClipDrawable bar = new ClipDrawable(new ColorDrawable(0xff3d8fe0), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);

        ClipLabel(Context context) {
            super(context);
            bar.setBounds(0, 0, dp(24), dp(12));
            setCompoundDrawables(bar, null, null, null);
            setCompoundDrawablePadding(dp(8));
            a(3);
        }

        /** Shows level 1..3. */
        void a(int level) {
            bar.setLevel(level * 10000 / 3);
        }
    }

    /** Volume level image while recording; near the end the countdown replaces it. */
    class LevelPanel extends LinearLayout {
        final ImageView level;
        final TextView countdown;
        private final ClipDrawable bar = new ClipDrawable(new ColorDrawable(0xff4caf50), Gravity.BOTTOM,
                ClipDrawable.VERTICAL);

        LevelPanel(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            level = new ImageView(context);
            level.setImageDrawable(bar);
            addView(level, new LayoutParams(dp(32), dp(64)));
            countdown = new TextView(context);
            countdown.setTextSize(32);
            addView(countdown);
        }

        /** volume 1..LEVELS shows the level image; secondsLeft >= 0 shows the countdown instead. */
        void a(int volume, int secondsLeft) {
            boolean counting = secondsLeft >= 0;
            level.setVisibility(counting ? GONE : VISIBLE);
            countdown.setVisibility(counting ? VISIBLE : GONE);
            if (counting) {
                countdown.setText(String.valueOf(secondsLeft));
            } else {
                bar.setLevel(Math.min(volume, LEVELS) * 10000 / LEVELS);
            }
        }
    }
}
