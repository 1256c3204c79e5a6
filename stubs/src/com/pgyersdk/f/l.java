// Stand-in for the Pgyer SDK's device checks (com.pgyersdk.f.l): d() tells whether voice recording is allowed
// (the microphone permission is granted).
package com.pgyersdk.f;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.pgyersdk.PgyerProvider;

public class l {
    public static boolean d() {
        return ContextCompat.checkSelfPermission(PgyerProvider.a_3, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
