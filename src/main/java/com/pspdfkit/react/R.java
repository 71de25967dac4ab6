package com.pspdfkit.react;

public final class R {
  private R() {}

    public static final class drawable {
        public static int pspdf__ic_navigation_arrow = 2131231297;
        private drawable() {}
    }

    public static final class layout {
        public static int pspdf__fragment_container = 2131558604;
        public static int pspdf__toolbar_main = 2131558656;
        private layout() {}
    }

    public static final class id {
        public static int pspdf__fragment_container = 2131362678;
        public static int pspdf__toolbar_main = 2131362933;
        private id() {}
    }

    public static final class attr {
        public static int pspdf__redactionIcon = 2130969888;
        private attr() {}
    }
}
