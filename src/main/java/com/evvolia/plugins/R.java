package com.evvolia.plugins;

public final class R
{
    private R() {}

    public static final class string
    {
        public static final int app_name = 2131296273;

        private string() {}
    }
}
