package com.allatra.appupdater;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int provider_paths = 2131623936;

        private xml() {
        }
    }
}
