package com.lordavan.expensereport;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c001c;
    }

    public static final class style {
        private style() {}
        public static int Theme_ExpenseReport = 0x7f0d010d;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0f0000;
    }

    public static final class drawable {
        private drawable() {}
        /** App icon. */
        public static int ic_launcher = 0x7f070075;
    }
}
