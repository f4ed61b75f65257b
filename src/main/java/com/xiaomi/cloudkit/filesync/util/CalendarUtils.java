/*
 * Turns a millisecond timestamp into a group id made of its calendar day, formatted as yyyyMMdd in
 * the default time zone and locale.
 */
package com.xiaomi.cloudkit.filesync.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    /**
     * 生成分组的id,按照输入的时间生成
     *
     * @param time 时间戳
     * @return 返回 groupID
     */
    public static String generateGroupId(long time) {
        // E.g. time 0 gives "19700101" in a UTC zone but "19691231" in a zone west of UTC.
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDate = new Date();
        curDate.setTime(time);
        return formatter.format(curDate);
    }
}
