/*
 * Static date and time helpers using the device clock and default time zone: compact timestamps,
 * yesterday and tomorrow as yyyyMMdd, epoch seconds, and a check that a time of day falls inside a
 * window. Dates and times are passed as separate yyyyMMdd and HHmmss strings. They are joined and
 * parsed with the "yyyyMMddHHmmss" pattern, so callers must supply exactly those digit layouts.
 */
package com.dravevel.jx_check_new.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Datetimeutil {

    private static final String TAG = "Datetimeutil";

    public static String datetime() {
        Calendar cal = Calendar.getInstance();
        // "SS" prints milliseconds with at least two digits: 7 ms gives "07" and 123 ms gives
        // "123". The result is therefore 16 or 17 characters long.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
        return sdf.format(cal.getTime());
    }

    /**
     * Both bounds are inclusive. isNext moves the end to the following day for windows that cross
     * midnight. With start 220000, end 060000 and isNext true, intime 230000 on the same date is
     * inside, while 030000 on that date falls before the start and returns false.
     */
    public static boolean check_intime(String start, String end,String date,String intime,boolean isNext) {
        Calendar currCal = Datetimeutil.StrToCalendar( date+intime,false);
        Calendar startCal = Datetimeutil.StrToCalendar( date+start,false);
        Calendar endCal = Datetimeutil.StrToCalendar( date+end,isNext);
        if (currCal.before(startCal)) {
            return false;
        }
        if (currCal.after(endCal)) {
            return false;
        }
        return true;
    }

    public static String nextday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so adding one day to the last day of the year rolls into
        // the next year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        return sdf.format(calendar.getTime());
    }

    public static int getseconds(String dates,String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = formatter.parse(dates+time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Seconds since the epoch, narrowed to int.
        return (int) (date.getTime() / 1000);
    }

    public static int getseconds() {

        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        Date date  = ca.getTime(); //结果是一个Date
        return (int) (date.getTime() / 1000);
    }

    public static String beforeday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
        return sdf.format(calendar.getTime());
    }

    public static Calendar before_today(int days) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        current.add(Calendar.DAY_OF_YEAR, -days);
        return current;
    }
    public static  String date() {
        return get()[0];
    }

    public static  String time() {
        return get()[1];
    }

    /**
     * Parses the joined yyyyMMddHHmmss string. When isNextDay is set, it moves the result forward
     * one calendar day.
     */
    private static  Calendar StrToCalendar( String datetime, boolean isNextDay) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date timedate = null;
            try {
                timedate = formatter.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();

            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timedate);
        if(isNextDay) calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        return calendar;
    }


    private static  String[] get() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd#HHmmss");
        Calendar ca = Calendar.getInstance();
        // Formats once and splits on '#', so date() and time() each read the clock separately. Two
        // calls made around midnight can therefore come from different days.
        return sdf.format(ca.getTime()).split("#");
    }


    /**
     * times is epoch milliseconds. A type starting with "hh" forces "HH:mm" output, and any other
     * type is used as the pattern itself. A type shorter than two characters, a non-numeric times
     * or an invalid pattern ends in the catch, and null is returned.
     */
    public static String setTimeType(String times, String type) {
        String retu = null;
        try {

            Log.i("type",type);
            String result;
            if (type.substring(0, 2).equals("hh")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                long lt = new Long(times);
                Date date = new Date(lt);
                result = sdf.format(date);
            } else {
                long lt = new Long(times);
                result = new SimpleDateFormat(type).format(new Date(lt));
            }
            Date date = new Date(Long.valueOf(times));
            SimpleDateFormat sdf = new SimpleDateFormat(type);
            retu = sdf.format(date);
            Log.i("retu",retu);
            return result;
        } catch (Exception e) {
            System.out.println("错误!");
        }
        return retu;
    }
}
