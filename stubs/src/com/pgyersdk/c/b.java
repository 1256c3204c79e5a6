// Stand-in for the Pgyer SDK's string table (com.pgyersdk.c.b): gives a neutral placeholder for each string id.
package com.pgyersdk.c;

public class b {
    public static String a(int id) {
        return "text " + id;
    }
}
