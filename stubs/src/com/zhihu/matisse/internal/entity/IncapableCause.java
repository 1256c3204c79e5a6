// Stand-in for Matisse (com.zhihu.matisse.internal.entity.IncapableCause): why a filter refuses a picked item; the
// message is shown to the user.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    private final String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
