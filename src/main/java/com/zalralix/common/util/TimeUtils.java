package com.zalralix.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils
{

    public TimeUtils()
    {
    }

    public static String formatNow(String pattern)
    {
        return (new SimpleDateFormat(pattern)).format(new Date());
    }
}
