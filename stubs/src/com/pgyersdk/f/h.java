// Stand-in for the Pgyer SDK's settings store (com.pgyersdk.f.h): keeps string values in the app's
// SharedPreferences file "pgyer".
package com.pgyersdk.f;

import android.content.Context;

import com.pgyersdk.PgyerProvider;

public class h {
    public static void a(String key, String value) {
        PgyerProvider.a_3.getSharedPreferences("pgyer", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
