package com.adobe.magic_clean;

public final class R {
    private R() {
    }
}
