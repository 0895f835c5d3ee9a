package com.qiniu;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020444;
    }
    public static final class string {
        public static final int app_name_resumable = 0x7f0b0161;
        public static final int app_name = 0x7f0b000d;
    }
}
