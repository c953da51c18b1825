/*
 * Helpers that format, parse and compare wall-clock times held as strings. Methods that parse or
 * format create a new SimpleDateFormat on each call, so they share no formatter state, and they
 * use the device's default time zone and locale. Comparisons parse both sides into epoch
 * milliseconds and compare the numbers, so the chosen pattern sets the precision. Several "from
 * now" builders rebuild the current moment from the separate
 * getYear/getMonth/getDay/getHour/getMinute/getSec strings before applying Calendar arithmetic.
 * Some methods throw ParseException, while others catch it and return a fixed default.
 */
package cn.talrator.merchant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {
    /**
     * Pattern strings for SimpleDateFormat; input handed to the parsing methods must match the
     * pattern each method uses, or parse throws ParseException.
     */
    public static final String DATE = "yyyy-MM-dd";
    public static final String TIME = "HH:mm:ss";
    public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME1 = "yyyy-MM-dd HH:mm";
    public static final String DATETIMECHINESE = "yyyy年MM月dd日 HH时mm分ss秒";
    public static final String DATECHINESE = "yyyy年MM月dd日";
    public static final String SIMPLEDATECHINESE = "MM月dd日";
    public static final String YEAR = "yyyy";
    public static final String MONTH = "MM";
    public static final String DAY = "dd";
    public static final String HOUR = "HH";
    public static final String MINUTE = "mm";
    public static final String SEC = "ss";

    /**
     * 获取系统当前时间个毫秒数
     *
     * @return
     */
    public static long getSystemCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 比较时间是否过期
     *
     * @param ckTime 要比较的过期结点时间
     * @return 1 过期 ,0 未过期
     * @throws ParseException
     */
    public static int isOutOfDate(String ckTime) throws ParseException {
        int inOutDate = 0;//默认未过期

        long nowTimeLong = new Date().getTime();//当前时间戳

        // Parsed at second precision with DATETIME, so a time equal to now to the millisecond
        // counts as not expired and returns 0.
        long ckTimeLong = new SimpleDateFormat(DATETIME).parse(ckTime).getTime();//比较时间时间戳

        if ((nowTimeLong - ckTimeLong) > 0) {
            inOutDate = 1;//过期
        }

        return inOutDate;
    }

    /**
     * 比较日期是否过期  (判断日期)
     *
     * @param ckTime 要比较的日期 格式为yyyy-MM-dd
     * @return true 过期 ,否则 未过期
     */
    public static boolean isOutOfDay(String ckTime) {
        boolean inOutDate = false;//默认未过期

        try {

            String nowDate = TimeUtil.getDate();
            // Today is formatted as a date and parsed back, which drops the time of day; as a
            // result any ckTime on today's date returns false, and only strictly earlier days
            // return true.
            long nowTimeLong = new SimpleDateFormat(TimeUtil.DATE).parse(nowDate).getTime();//当前日期的时间戳
            long ckTimeLong = new SimpleDateFormat(TimeUtil.DATE).parse(ckTime).getTime();//比较时间时间戳

            if ((nowTimeLong - ckTimeLong) > 0) {
                inOutDate = true;//过期
            }

        } catch (Exception e) {
        }


        return inOutDate;
    }

    /**
     * 比较时间是否过期
     *
     * @param fixedTime 要比较的过期时间
     * @param ckTime    要比较的过期结点时间
     * @return true 过期 ,fasle 未过期
     * @throws ParseException
     */
    public static boolean isOutOfFixedDate(String fixedTime, String ckTime) throws ParseException {
        boolean inOutDate = false;//默认未过期

        long fixedTimeLong = new SimpleDateFormat(TimeUtil.DATE).parse(fixedTime).getTime();//比较时间的时间戳
        long ckTimeLong = new SimpleDateFormat(TimeUtil.DATE).parse(ckTime).getTime();//比较时间的时间戳

        // True only when fixedTime's day is strictly after ckTime's day; the same day gives false.
        if ((fixedTimeLong - ckTimeLong) > 0) {
            inOutDate = true;//过期
        }

        return inOutDate;
    }

    /**
     * 得到日期的周
     *
     * @param time
     * @return
     */
    public static String getWeek(long time) {
        String Week = "星期日";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting 1 gives an index from 0
        // (Sunday) to 6 (Saturday) for the switch below.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }

        switch (w) {
            case 0:
                Week = "星期日";
                break;

            case 1:
                Week = "星期一";
                break;

            case 2:
                Week = "星期二";
                break;

            case 3:
                Week = "星期三";
                break;

            case 4:
                Week = "星期四";
                break;

            case 5:
                Week = "星期五";
                break;

            case 6:
                Week = "星期六";
                break;
            default:
                break;

        }

        return Week;

    }

    /**
     * 得到特定格式的时间
     *
     * @param dateFormat 格式
     * @return
     */
    public static String getStringfromDate(long time, String dateFormat) {
        Date d = getDate(time);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(d);
    }

    private static Date getDate(long time) {
        return new Date(time);//得到毫秒
    }

    /**
     * 比较当前时间是否在起始--结束时间内
     *
     * @param start_time 开始时间
     * @param over_time  结束时间
     * @return 1 在该范围内,0 不在
     * @throws ParseException
     */
    public static int isOutOfDate(String start_time, String over_time) throws ParseException {
        int inOutDate = 0;//默认不在范围内

        long nowTimeLong = new Date().getTime();//当前时间戳

        long ckStartTimeLong = new SimpleDateFormat(DATETIME).parse(start_time).getTime();//开始时间时间戳

        long ckOverTimeLong = new SimpleDateFormat(DATETIME).parse(over_time).getTime();//结束时间时间戳

        // Both bounds are exclusive: now exactly at start_time or over_time gives 0.
        if (nowTimeLong > ckStartTimeLong && nowTimeLong < ckOverTimeLong) {
            inOutDate = 1;//在范围内
        }

        return inOutDate;
    }

    /**
     * 检测该起始时间能否预购--如起始记录时间大于结束时间(不能预购)
     *
     * @param start_time 开始日期
     * @param end_time   结束日期
     * @return true 为能预购；false为不能预购
     */
    public static boolean isBeginLessThanEnd(String start_time, String end_time) {
        boolean inOutDate = false;//默认不能预购

        try {

            long ckStartTimeLong = new SimpleDateFormat(DATE).parse(start_time).getTime();//开始时间时间戳

            long ckOverTimeLong = new SimpleDateFormat(DATE).parse(end_time).getTime();//结束时间时间戳

            // Equal days count as valid and give true; a parse failure is caught below and leaves
            // false.
            if (ckStartTimeLong <= ckOverTimeLong) {
                inOutDate = true;//
            }

        } catch (Exception e) {
        }

        return inOutDate;
    }


    /**
     * 比较该时间是否在指定范围内
     *
     * @param time       比较时间
     * @param start_time 开始时间
     * @param over_time  结束时间
     * @return 1 在该范围内,0 不在
     * @throws ParseException
     */
    public static int isOutOfDate(String time, String start_time, String over_time) throws ParseException {
        int inOutDate = 0;//默认不在范围内

        long timeLong = new SimpleDateFormat(DATETIME).parse(time).getTime();//比较时间时间戳

        long ckStartTimeLong = new SimpleDateFormat(DATETIME).parse(start_time).getTime();//开始时间时间戳

        long ckOverTimeLong = new SimpleDateFormat(DATETIME).parse(over_time).getTime();//结束时间时间戳

        // Same exclusive-bounds rule as the two-argument form, but against a given time instead of
        // now.
        if (timeLong > ckStartTimeLong && timeLong < ckOverTimeLong) {
            inOutDate = 1;//在范围内
        }

        return inOutDate;
    }

    /**
     * 当前时间是否在限购起止时间内--"00：00"格式
     *
     * @param time_limit_start
     * @param time_limit_over
     * @return
     * @throws ParseException
     */
    public static int isInTime(String time_limit_start, String time_limit_over) throws ParseException {
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The limits are prefixed with today's date and parsed with DATETIME, so they must include
        // seconds ("08:00:00"); a value without seconds makes parse throw ParseException. A window
        // whose start is later than its end, such as one crossing midnight, always gives 0.
        String start = nowDate + " " + time_limit_start;//yyyy-MM-dd HH:mm:ss
        String over = nowDate + " " + time_limit_over;//yyyy-MM-dd HH:mm:ss
        int result = TimeUtil.isOutOfDate(start, over);//是否在该时间内

        return result;
    }

    /**
     * 指定时间是否在限购起止时间内--"00：00"格式
     *
     * @param time
     * @param time_limit_start
     * @param time_limit_over
     * @return
     * @throws ParseException
     */
    public static int isInTime(String time, String time_limit_start, String time_limit_over) throws ParseException {
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The compared time also gets today's date, so only the time of day matters, with the same
        // seconds requirement as the limits.
        String current = nowDate + " " + time;//yyyy-MM-dd HH:mm:ss
        String start = nowDate + " " + time_limit_start;//yyyy-MM-dd HH:mm:ss
        String over = nowDate + " " + time_limit_over;//yyyy-MM-dd HH:mm:ss
        int result = TimeUtil.isOutOfDate(current, start, over);//是否在该时间内

        return result;
    }

    /**
     * 根据按月份创建未来时间
     *
     * @param monthNum
     * @return
     */
    public static String crateTimeFromNowTimeByMonth(int monthNum) {
        // Each field is read by a separate call to the clock, and the month is reduced by 1
        // because Calendar months start at 0.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(getYear()), Integer.parseInt(getMonth()) - 1, Integer.parseInt(getDay()),
                Integer.parseInt(getHour()), Integer.parseInt(getMinute()), Integer.parseInt(getSec()));

        //在 Calendar对象上加上monthNum个月，
        calendar.add(Calendar.MONTH, monthNum);

        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        return sdf.format(calendar.getTime());
    }

    /**
     * 根据按天创建未来时间
     *
     * @param dayNum
     * @return 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String crateTimeFromNowTimeByDay(int dayNum) {
        Calendar calendar = new GregorianCalendar(Integer.parseInt(getYear()), Integer.parseInt(getMonth()) - 1, Integer.parseInt(getDay()),
                Integer.parseInt(getHour()), Integer.parseInt(getMinute()), Integer.parseInt(getSec()));

        //在 Calendar对象上加上几天，
        calendar.add(Calendar.DATE, dayNum);

        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        return sdf.format(calendar.getTime());
    }

    /**
     * 根据按天创建未来时间
     *
     * @param dayNum
     * @return 格式 yyyy-MM-dd
     */
    public static String crateTimeFromNowDayByDay(int dayNum) {
        Calendar calendar = new GregorianCalendar(Integer.parseInt(getYear()), Integer.parseInt(getMonth()) - 1, Integer.parseInt(getDay()),
                Integer.parseInt(getHour()), Integer.parseInt(getMinute()), Integer.parseInt(getSec()));

        //在 Calendar对象上加上几天，
        calendar.add(Calendar.DATE, dayNum);

        // Same arithmetic as crateTimeFromNowTimeByDay, but the time of day is dropped from the
        // output.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE);
        return sdf.format(calendar.getTime());
    }

    /**
     * 根据按分钟创建未来时间
     *
     * @param timeNum
     * @return
     */
    public static String crateTimeFromNowDayByTime(int timeNum) {
        Calendar calendar = new GregorianCalendar(Integer.parseInt(getYear()), Integer.parseInt(getMonth()) - 1, Integer.parseInt(getDay()),
                Integer.parseInt(getHour()), Integer.parseInt(getMinute()), Integer.parseInt(getSec()));

        //在 Calendar对象上加上几分钟，
        calendar.add(Calendar.MINUTE, timeNum);

        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        return sdf.format(calendar.getTime());
    }


    /**
     * 获取两个时间段相距的天时分--包括天时分（"2天3时4分--传int和'08:09'型String"）
     *
     * @param myDay1
     * @param myTime1
     * @param myDay2
     * @param myTime2
     * @return
     */
    public static String calculateIntervalTime(int myDay1, String myTime1, int myDay2, String myTime2) {

        String resultTime = "";

        // A later first day than second day returns null; otherwise hours and minutes are borrowed
        // from the day count below.
        int day = myDay2 - myDay1;
        if (day < 0) {
            return null;
        } else {

            // Each time must be "HH:mm"; a missing part throws ArrayIndexOutOfBoundsException and
            // a non-number throws NumberFormatException, and neither is caught here.
            String[] time1 = myTime1.split(":");
            String[] time2 = myTime2.split(":");


            int hour1 = Integer.valueOf(time1[0]);
            int hour2 = Integer.valueOf(time2[0]);

            int min1 = Integer.valueOf(time1[1]);
            int min2 = Integer.valueOf(time2[1]);
            int hour = hour2 - hour1;
            int min = 0;

            if (hour > 0) {

                min = min2 - min1;
                if (min < 0) {//如：1时55分 与 2时6分
                    hour -= 1;
                    min += 60;
                }

            } else {//如：12时44分 与 1时16分
                day -= 1;
                hour += 24;

                min = min2 - min1;
                if (min < 0) {
                    hour -= 1;
                    min += 60;
                }
            }

            // The borrow overshoots when the hours are equal and the minutes do not go down:
            // "08:09" to "08:30" on the same day gives day -1 and hour 24 first, and this step
            // turns that into "0小时21分".
            if (hour == 24) {
                hour = 0;
                day += 1;
            }

            // The day part is left out when the difference is under one day.
            if (day != 0) {
                resultTime = day + "天" + hour + "小时" + min + "分";
            } else {
                resultTime = hour + "小时" + min + "分";
            }

        }

        return resultTime;
    }


    /**
     * 获取两个时间段相距的时间毫秒
     *
     * @param beginTime
     * @param endTime
     * @return
     */
    public static long calculateIntervalTime(String beginTime, String endTime) throws ParseException {
        // The result is negative when endTime is earlier than beginTime; both must be in DATETIME
        // form.
        return parseDateTime(endTime).getTime() - parseDateTime(beginTime).getTime();
    }


    /**
     * 字符串解析成日期类型
     *
     * @param datetime 按pattern格式的时间字符串
     * @return Date 类型
     * @throws ParseException
     */
    public static Date parseDateTime(String datetime, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(datetime);
    }

    /**
     * 字符串解析成日期类型
     *
     * @param datetime 格式：yyyy-MM-dd HH:mm:ss
     * @return Date 类型
     * @throws ParseException
     */
    public static Date parseDateTime(String datetime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        return sdf.parse(datetime);
    }

    /**
     * 取当前时间
     *
     * @return 返回格式2000-01-01 00:00:00
     */
    public static String getDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 将时间戳转换为日期字符串
     *
     * @return 返回格式2000-01-01 00:00:00
     */
    public static String getDateTimeForLong(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        Date date = new Date(time);
        return sdf.format(date);
    }


    /**
     * 获取当前时间为中文
     *
     * @return 返回格式2000年01月01日 00时00分00秒
     */
    public static String getChineseDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIMECHINESE);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 获取当前时间为中文年月日
     *
     * @return 返回格式2000年01月01日
     */
    public static String getChineseDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATECHINESE);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 获取当前时间为中文月日
     *
     * @return 返回格式01月01日
     */
    public static String getSimpleChineseDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(SIMPLEDATECHINESE);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 通过传入的int值可以获取到对应日的中文格式
     *
     * @return 返回格式01月01日
     */
    public static String getSimpleChineseDate(int num) {
        Date date = new Date();// 得到当前时间戳
        try {
            // Goes through a formatted string and back; if that parse fails, the current date set
            // above is used instead.
            date = parseDateTime(crateTimeFromNowTimeByDay(num));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat(SIMPLEDATECHINESE);
        return sdf.format(date);
    }

    /**
     * 取当前时间
     *
     * @return 返回格式 HH:mm:ss
     */
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 取当前时间
     *
     * @return 返回格式 2000-01-01
     */
    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 取当前年份
     *
     * @return 返回格式 yyyy
     */
    public static String getYear() {
        SimpleDateFormat sdf = new SimpleDateFormat(YEAR);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 取当前月份
     *
     * @return 返回格式 MM
     */
    public static String getMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat(MONTH);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 取当前日
     *
     * @return 返回格式 dd
     */
    public static String getDay() {
        SimpleDateFormat sdf = new SimpleDateFormat(DAY);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 取当前小时
     *
     * @return 返回格式 HH
     */
    public static String getHour() {
        SimpleDateFormat sdf = new SimpleDateFormat(HOUR);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 取当前分钟
     *
     * @return 返回格式 mm
     */
    public static String getMinute() {
        SimpleDateFormat sdf = new SimpleDateFormat(MINUTE);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    /**
     * 取当前秒
     *
     * @return 返回格式 ss
     */
    public static String getSec() {
        SimpleDateFormat sdf = new SimpleDateFormat(SEC);
        Date date = new Date();// 得到当前时间戳
        return sdf.format(date);
    }

    public static String getYestday() {
        Calendar cal = Calendar.getInstance();
        // The same time of day one day earlier, in full DATETIME form, not midnight.
        cal.add(Calendar.DATE, -1);
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        return sdf.format(date);
    }

    /**
     * 获取昨天的日期的中文
     *
     * @return
     */
    public static String getYestdayChineseDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(DATECHINESE);
        return sdf.format(date);
    }

    /**
     * 获取30天前的日期的中文
     *
     * @return
     */
    public static String getLastMonthChineseDate() {
        Calendar cal = Calendar.getInstance();
        // Exactly 30 days back, not one calendar month.
        cal.add(Calendar.DATE, -30);
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(DATECHINESE);
        return sdf.format(date);
    }

    /**
     * 获取本周一
     *
     * @return
     */
    public static String getMonday() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
        Calendar cal = new GregorianCalendar();
        // Resets to midnight of today before moving to Monday; milliseconds stay, but DATETIME
        // does not print them.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        // With Monday as the first day of the week, setting MONDAY finds the Monday of the week
        // that holds today, so a Sunday goes back six days instead of forward one.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        return sdf.format(cal.getTime());
    }


    public static String convertDate(String date) {
        // Plain text replacement: "yyyy年MM月dd日" becomes "yyyy-MM-dd". Any 时, 分 or 秒 characters are
        // left as they are.
        date = date.replace("年", "-");
        date = date.replace("月", "-");
        date = date.replace("日", "");
        return date;
    }

    public static String convertDateTwo(String date) {
        Date datetime = null;
        String dateCoversion = null;
        try {
            // Parses with the Chinese date pattern; on failure the stack trace is printed and null
            // is returned.
            datetime = TimeUtil.parseDateTime(date, TimeUtil.DATECHINESE);
            SimpleDateFormat sdf = new SimpleDateFormat(DATE);
            dateCoversion = sdf.format(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateCoversion;
    }


    // 判断是否是本年
    public static boolean isCurrentYear(String timeFormat) {
        boolean isCurrentYear = true;
        try {
            Date time = parseDateTime(timeFormat);
            SimpleDateFormat sdf = new SimpleDateFormat(YEAR);
            String givenYear = sdf.format(new Date(time.getTime()));
            // Only a strictly earlier year gives false, so a later year counts as current. A parse
            // failure also leaves the default true.
            if (Integer.parseInt(TimeUtil.getYear()) > Integer
                    .parseInt(givenYear)) {
                isCurrentYear = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isCurrentYear;
    }

    // 判断是否是本日（只比较日）
    public static boolean isCurrentDay(String timeFormat) {
        boolean isCurrentDay = false;
        try {
            Date time = parseDateTime(timeFormat);
            SimpleDateFormat sdf = new SimpleDateFormat(DAY);
            String givenDay = sdf.format(new Date(time.getTime()));
            // Compares the day of the month only, so the same day number in another month or year
            // also gives true.
            if (Integer.parseInt(TimeUtil.getDay()) == Integer
                    .parseInt(givenDay)) {
                isCurrentDay = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isCurrentDay;
    }

    // 判断是否是昨日
    public static boolean isYesterday(String timeFormat) {
        boolean isYesterday = false;
        try {
            String today = new SimpleDateFormat(DATE).format(new Date());
            String today24 = today + " 00:00:00";// 今天0点
            // Keeps the text before the first space; input without a space makes substring throw
            // StringIndexOutOfBoundsException, which is not caught here.
            String yesterday24 = timeFormat.substring(0, timeFormat.indexOf(" ")) + " 00:00:00";// 该日0点
            long todayl = parseDateTime(today24).getTime();// 毫秒
            long yesterdayl = parseDateTime(yesterday24).getTime();// 毫秒

            long l = todayl - yesterdayl;
            // 86400000 is 24 × 60 × 60 × 1000, one day in milliseconds, so only the day right
            // before today matches.
            if (l != 0 && l == 86400000) {// 两日0点正好相差一天为昨天
                isYesterday = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isYesterday;
    }

    /**
     * @param date 输入yyyy-MM-dd HH:mm:ss时间格式
     * @return 返回新的格式
     */
    public static String getDifferTime(String date) {
        String dataString = "";
        // 1分钟内 => 刚刚；
        // 1小时内 => xx分钟前；
        // 2天内的今天 => 今天xx:xx；
        // 2天内的昨天 => 昨天xx:xx；
        // 其余本年的 => xx月xx日；
        // 不是本年的 => yyyy-MM-dd；
        if (StringUtils.isEmpty(date)) {
            dataString = "";
        } else {
            try {
                // 计算时间差
                long time = calculateIntervalTime(date, getDateTime()) / 1000;// 秒

                if (!isCurrentYear(date)) {// 不是本年
                    // For another year the result is the text before the first space, i.e. the
                    // yyyy-MM-dd part.
                    dataString = date.substring(0, date.indexOf(" "));
                } else {// 当年
                    // 当前时间1分钟内
                    if (time < 60) {
                        dataString = "刚刚";
                    } else if (time >= 60 && time < 60 * 60) {// 大于1分钟
                        // Integer division floors, so 90 seconds ago gives "1分钟前".
                        dataString = time / 60 + "分钟前";
                    } else if (time >= 60 * 60 && time < 60 * 60 * 24 * 2) {// 大于1小时
                        if (isCurrentDay(date)) {// 今天
                            // The substring runs from the space to the last colon, so "HH:mm:ss"
                            // gives " HH:mm" with its leading space.
                            dataString = "今天"
                                    + date.substring(date.indexOf(" "),
                                    date.lastIndexOf(":"));
                        } else if (isYesterday(date)) {// 昨天
                            dataString = "昨天"
                                    + date.substring(date.indexOf(" "),
                                    date.lastIndexOf(":"));
                        } else {// 超过1天
                            // Within two days but neither today nor yesterday by the checks above,
                            // it falls back to the month-and-day form.
                            dataString = new SimpleDateFormat(SIMPLEDATECHINESE)
                                    .format(new Date(parseDateTime(date)
                                            .getTime()));
                        }
                    } else {// 大于2天
                        dataString = new SimpleDateFormat(SIMPLEDATECHINESE)
                                .format(new Date(parseDateTime(date).getTime()));
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dataString;
    }

}
