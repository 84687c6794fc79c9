package com.dorvatia.toast;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static int toast_enter=0x7f010004;
        public static int toast_exit=0x7f010005;
    }
    public static final class drawable {
        private drawable() {}
        public static int bg_toast=0x7f060002;
        public static int toast_frame=0x7f060061;
    }
    public static final class id {
        private id() {}
        public static int message=0x7f070087;
    }
    public static final class layout {
        private layout() {}
        public static int transient_notification=0x7f090027;
    }
    public static final class style {
        private style() {}
        public static int Animation_Toast=0x7f0e0000;
        public static int AppBaseTheme=0x7f0e0001;
        public static int AppTheme=0x7f0e0002;
    }
}
