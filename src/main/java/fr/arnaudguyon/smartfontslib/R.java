package fr.arnaudguyon.smartfontslib;

public final class R {
    public static final class attr {
        public static final int smart_font = 0x7f040255;
    }
    public static final class string {
        public static final int app_name = 0x7f0f0021;
    }
    public static final class styleable {
        public static final int[] TextView = { 0x7f040255 };
        public static final int TextView_smart_font = 0;
    }
}
