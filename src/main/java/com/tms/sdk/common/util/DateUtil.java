package com.tms.sdk.common.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static date helpers built around the patterns below. Every method creates its own
 * SimpleDateFormat, so no formatter instance is shared between calls or threads. Methods that set
 * Asia/Seoul format in that zone. The rest use the device default zone and locale.
 */
public class DateUtil {
  /**
   * Formats to exactly 14 digits, e.g. 20150630113500. parseToMillis rejects any other length
   * before parsing.
   */
  public final static String dateTimePattern = "yyyyMMddHHmmss";
  public final static String datePattern = "yyyyMMdd";
  public final static String timePattern = "HHmmss";
  /**
   * "a" is the AM/PM marker in the default locale, and "h" is an unpadded 12-hour hour. 13:05
   * therefore formats as the PM marker followed by 1:05.
   */
  public final static String amPmTimePattern = "a h:mm";
  
  /**
   * 날짜형식 문자열을 시간(millisecond) 형식의 숫자로 변환한다.
   * <pre>
   * parse(null) = 0 
   * parse("") = 0 
   * parse("201506301135") = 0 
   * parse("aabbcc1122dd+-_) = 0
   * </pre>
   * 
   * @param dateStr : 날짜 문자열(yyyyMMddHHmmss 형식)
   * @return 날짜형식 문자열이 시간(millisecond) 형식의 숫자로 변환해서 반환한다.<br/>
   * 단 날짜 포맷의 유효성을 체크하며 정상적인 포맷이 아닌경우에는 1970.01.01 일의 long형 시간을 반환한다.
   */
  @SuppressLint("SimpleDateFormat")
  public static long parseToMillis(String dateStr) {
      // Only a 14-character string reaches the parser. Null, blank, or a 12-digit value such as
      // 201506301135 returns 0 at once. The trim is used only to detect blank input, so a
      // 14-character string containing spaces still goes on to parse.
      if (dateStr == null || dateStr.trim().equals("") || dateStr.length() != 14){
          return 0L;
      }
   
      try {
          // Parsed in the device default zone, not Asia/Seoul, so the result depends on the device
          // setting. SimpleDateFormat is lenient by default, so out-of-range fields roll over
          // instead of failing. For example, 20151301000000 parses as 2016-01-01 00:00:00.
          return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateStr).getTime();
      } catch (ParseException e) {
          e.printStackTrace();
          // 0 is also the epoch, so a caller cannot tell a parse failure from a real epoch time.
          return 0L;
      }
  }
  
  /**
   * <pre>
   * 현재날짜 년 월 일이 들어간 시간의 경우 년 월 일이 없이 시분만 표시해주고<br/>
   * 아닌 경우에는 년 월 일까지만 표시해준다.
   * </pre>
   * 
   * @param timeString : 날짜 문자열(yyyyMMddHHmmss 형식)
   * @return  데이터 포맷
   */
  public static String formatTimeForDisplay(String timeString) {
      // A date equal to today's Asia/Seoul date shows only the AM/PM time. Any other date shows
      // year, month and day in Korean.
      try {
          // A string shorter than 8 characters throws StringIndexOutOfBoundsException, which is
          // caught below and turned into "".
          String timePrefix = timeString.substring(0, 8); // yyyyMMdd
  
          if (timePrefix.equals(currentDateTime().substring(0, 8))) {
              // convertDateFormat returns null when the input does not parse with dateTimePattern.
              // This method can therefore return null as well as "".
              return convertDateFormat(timeString, dateTimePattern, "aa hh:mm");
          } else {
              return convertDateFormat(timeString, dateTimePattern, "yyyy년 MM월 dd일");
          }
      } catch (StringIndexOutOfBoundsException e) {
          // Only the too-short case ends up here. Other exceptions, such as a null argument,
          // propagate.
          return "";
      }
  }
  
  /**
   * <pre>
   * [시간] 데이트 포맷을 변경해준다.
   * </pre>
   * 
   * @param date : 변하고자 하는 날짜 형식에 대한 문자열
   * @param inputFromat : 받은 날짜 문자열의 format
   * @param outputFormat : 바꾸고자 하는 날짜 문자열의 format
   * @return 날짜를 string값으로 반환한다. inputFormat과 날짜 문자열의 format이 틀릴경우 null 값을 반환한다.
   */
  @SuppressLint("SimpleDateFormat")
  public static String convertDateFormat(String date, String inputFromat, String outputFormat) {
      // Patterns are not checked in advance. An illegal pattern makes the SimpleDateFormat
      // constructor throw IllegalArgumentException, which is not caught here.
      DateFormat fromat = new SimpleDateFormat(inputFromat);
      DateFormat newFormat = new SimpleDateFormat(outputFormat);
      
      try {
          // DateFormat.parse(String) parses from the start and ignores trailing text. It throws
          // only when the beginning cannot be parsed.
          return newFormat.format(fromat.parse(date));
      } catch (ParseException e) {
          e.printStackTrace();
          // Null is returned for input that does not match inputFromat.
          return null;
      }
  }
  
  /**
   * <pre>
   * 주어진 donotDisturbStartTime(방해 금지 기능 시작시간) 과 donotDisturbEndTime(방해 금지 기능 종료시간) 
   * 내에 있는지 검사한다.
   * </pre>
   * 
   * @param donotDisturbStartTime : 방해 금지 시작 시간
   * @param donotDisturbEndTime : 방해 금지 종료 시간
   * @return  Boolean : true 현재시간이 방해금지 일때, false 현재시간이 방해금지가 아닐때
   */
  @SuppressLint("SimpleDateFormat")
  public static Boolean isInTimeRange(String donotDisturbStartTime, String donotDisturbEndTime) {
      // Both sides of the comparison are built the same way: a Seoul-formatted wall-clock string
      // parsed in the device zone. Only their relative order matters.
      DateFormat format = new SimpleDateFormat(dateTimePattern);
      boolean isCurrentTimeAfterStartTime, isCurrentTimeBeforeEndTime;
      
      try {
          // 오늘 날짜에 시작/종료 시간(HHmmss)을 붙여 현재 시간과 비교한다.
          // 현재 시간이 시작 시간 이후이고 종료 시간 이후가 아니면 true
          Date currentTime = format.parse(currentDateTime());
          // Start and end are HHmmss strings placed on today's Seoul date, e.g. 20150630 + 220000.
          Date startTime = format.parse(currentDate() + donotDisturbStartTime);
          Date endTime = format.parse(currentDate() + donotDisturbEndTime);
          
          // after() is strict, so a current time exactly equal to the start gives false.
          isCurrentTimeAfterStartTime = currentTime.after(startTime);
          isCurrentTimeBeforeEndTime = currentTime.after(endTime);
          // An end before the start crosses midnight: true after the start or not after the end.
          if (endTime.before(startTime)) {
              return isCurrentTimeAfterStartTime || !isCurrentTimeBeforeEndTime;
          }
          if (isCurrentTimeAfterStartTime) {
              if (!isCurrentTimeBeforeEndTime) {
                  return true;
              } else {
                  return false;
              }
          } else {
              return false;
          }
      } catch (ParseException e) {
          e.printStackTrace();
          // Unparseable start or end strings, e.g. "2200" with only 4 digits, give false instead
          // of an exception.
          return false;
      }
  }
  
  
  /**
   * <pre>
   * 숫자형식의 시간에서 날짜를 문자열로 표현한다.
   * </pre>
   * 
   * @param time : 표현하고자 하는 시간(millisecond)
   * @return 주어진 시간을 yyyy-MM-dd hh:mm:ss 형식으로 변경
   */
  @SuppressLint("SimpleDateFormat")
  public static String formatMillis(long time) {
      // Formatted in the device default zone.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
      Date date = new Date(time);
      return formatter.format(date);
  }
  
  /**
   * <pre>
   * 현재 명시적으로(a h:mm) 시간정보를 얻기 위해 사용한다.
   * </pre>
   * 
   * @return 현재 시간에 대한 format("a h:mm" 형식으로)을 돌린다.
   */
  public static String currentAmPmTime() {
      // No zone is set, so this is the device's local time, unlike the Asia/Seoul helpers below.
      SimpleDateFormat amPmFormatter = new SimpleDateFormat();
      amPmFormatter.applyPattern(amPmTimePattern);
      return amPmFormatter.format(System.currentTimeMillis());
  }
  
  
  /**
   * <pre>
   * Asia/Seoul timezone 기준의 현재 date-time format(yyyyMMddHHmmss)
   * </pre>
   * @return 현재 시간에 해당하는 스트링 전체를 반환한다
   */
  @SuppressLint("SimpleDateFormat")
  public static String currentDateTime() {
      // Always Asia/Seoul, whatever the device zone. For example, 2015-06-30 15:30 UTC gives
      // 20150701003000.
      SimpleDateFormat formatter = new SimpleDateFormat();
      formatter.applyPattern(dateTimePattern);
      formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
      return formatter.format(System.currentTimeMillis());
 
  }
  
  /**
   * <pre>
   * 시간의 밀리타임 값을 timezone 기준의 날짜-시간 format 스트링으로 변환하고 싶을 때 사용한다 
   * </pre>
   * 
   * @param time : date-time format(시간)
   * @return 날짜-시간에 대한 date-time format 을 뱉는다.
   */
  @SuppressLint("SimpleDateFormat")
  public static String formatDateTimeMillis(Long time) {
      // The Long argument is unboxed, so a null value throws NullPointerException.
      SimpleDateFormat formatter = new SimpleDateFormat();
      formatter.applyPattern(dateTimePattern);
      formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
  
      return formatter.format(new Date(time));
  }

  /**
   * <pre>
   * asia/seoul 기준의 date format 을 얻고 싶을 때 사용
   * </pre>
   * 
   * @return date format을 뱉어 준다.
   */
  @SuppressLint("SimpleDateFormat")
  public static String currentDate() {
      // Eight digits, yyyyMMdd, for the current Asia/Seoul date. isInTimeRange prefixes times with
      // this value.
      SimpleDateFormat formatter = new SimpleDateFormat();
      formatter.applyPattern(datePattern);
      formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
 
      return formatter.format(System.currentTimeMillis());
  }
  
  /**
   * <pre>
   * asia/seoul 기준의 시간만 24 시간 format 을 얻고 싶을 때 사용
   *  24시간 표기에 대한 비교가 필요할 때는 이것을 사용해서 24->00으로 바꾸어 표시하자!
   * </pre>
   * 
   * @return date에 따른 asia/seoul 기준의 시간만 24시간 format 을 반환
   */
  @SuppressLint("SimpleDateFormat")
  public static String currentTime() {
      // Current Asia/Seoul time as six digits, e.g. 093000.
      SimpleDateFormat formatter = new SimpleDateFormat();
      formatter.applyPattern(timePattern);
      formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
 
      String currentTime = formatter.format(System.currentTimeMillis());
      currentTime = normalizeHour(currentTime, "24", "00");
      
      return currentTime;
  }
  
  /**
   * Replaces the first two characters with afterHour only when the string starts with beforeHour.
   * For example, ("003000", "00", "24") gives "243000". Exactly two characters are replaced, so
   * beforeHour and afterHour are expected to be two-digit hours.
   */
  private static String normalizeHour(String currentTime, String beforeHour, String afterHour) {
      int hourIndex =  currentTime.indexOf(beforeHour);
      
      if (hourIndex != -1 && hourIndex == 0) {
          // 맨 앞의 시(時) 두 자리를 afterHour 로 바꾼다. (예: 24 -> 00)
          currentTime = afterHour + currentTime.substring(2);
      }
      return currentTime;
  }
  
  /**
   * <pre>
   * yyyyMMdd 형식의 날짜에 Calendar 를 이용해 1일을 더한다.
   * </pre>
   * 
   * @param date (yyyyMMdd 형식)
   * @return date 에 1일을 더한 날짜를 yyyyMMdd 형식으로 반환
   */
  @SuppressLint("SimpleDateFormat")
  public static String addOneDay(String date) {
      // Calendar arithmetic handles month and year ends, e.g. 20151231 gives 20160101. A parse
      // failure is only printed.
      DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      Date parsedDate = null;
      try {
          parsedDate = formatter.parse(date);
      } catch (ParseException e) {
          e.printStackTrace();
      }

      // The Calendar and the formatter both use the device default zone, so adding one DATE moves
      // to the same local time on the next calendar day.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(parsedDate);
      calendar.add(Calendar.DATE, 1);
      return formatter.format(calendar.getTime());
  }
  
  /**
   * <pre>
   * 현재 날짜형식에서 하루를 밀리타임 형식으로 1일을 더하는 작업을 수행한다.
   * </pre>
   * 
   * @param startTime (yyyyMMdd 형식)
   * @return start date 에 1일을 더한 날짜를 startDate 와 꼭 같은 yyyyMMdd 형식으로 뱉어 줌 
   */
  @SuppressLint("SimpleDateFormat")
  public static String addOneDayMillis(String startTime) {
      long startTimeInMillis;
      long nextSingleDayInMillis;
      SimpleDateFormat formatter;
      Date tempStartDate = null;
 
      // Adds one calendar day in milliseconds, e.g. 20150630 gives 20150701. The result is formatted back
      // with the same yyyyMMdd formatter.
      formatter = new SimpleDateFormat("yyyyMMdd");
      try {
          tempStartDate = formatter.parse(startTime);
      } catch (ParseException e) {
          e.printStackTrace();
      }
 
      // 1 day = milliseconds to the same local time on the next calendar day
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(tempStartDate);
      calendar.add(Calendar.DATE, 1);
      nextSingleDayInMillis = calendar.getTimeInMillis() - tempStartDate.getTime();
      startTimeInMillis = tempStartDate.getTime();
 
      return formatter.format(new Date(startTimeInMillis + nextSingleDayInMillis));
  }
  
  /**
   * <pre>
   * 현재 시간 기준의 yesterday 날짜 정보를 얻는다
   * </pre>
   * 
   * @return 1일 전에 대한 날짜를 yyyyMMdd form 에 맞게 스트링으로 돌려줌
   */
  @SuppressLint("SimpleDateFormat")
  public static String getYesterday() {
      // Date
      SimpleDateFormat formatter = new SimpleDateFormat();
      // The date is taken in Asia/Seoul, like currentDate.
      formatter.applyPattern(datePattern);
      formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
 
      // Time
      long timeInMillis = System.currentTimeMillis();
      long nextSingleDayInMillis = 86400000;
 
      // Now minus 86,400,000 ms, formatted as a Seoul date. At 2015-07-01 00:10 Seoul time this
      // gives 20150630.
      return formatter.format(new Date(timeInMillis + -nextSingleDayInMillis));
  }

  /**
   * <pre>
   * 주어진 string 두개의 yyyyMMdd 스트링이 서로 미래인지/ 과거인지 판단한다
   * 
   * ([first] before=시작 ~ [second] last=끝 )
   * ex ) 0212 0224 는 미래이고 0214 0208 은 과거다.
   * ex ) 0219 0429 는 미래이고 0715 0702 는 과거다.
   * ex ) 0529 0709 는 미래이고 0517 0602 는 과거다.
   * ex ) 0221 0104 은 과거이고 0122 1224 는 미래다.
   * </pre>
   * 
   * @param before : 날짜에 대한 yyyyMMdd형식의 스트링
   * @param last : 날짜에 대한 yyyyMMdd형식의 스트링
   * @return 두개 string 사이의 날짜가 미래라면/과거라면 이다
   */
  @SuppressLint("SimpleDateFormat")
  public static boolean isLaterDate(String before, String last) throws Exception {
    // Returns true only when last is strictly later than before. Equal dates give false, e.g.
    // ("20150212", "20150224") is true and ("20150214", "20150208") is false.
    boolean isl = false;

    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");

    Date date1;
    Date date2;

    try{
        date1 = formatter1.parse(before);
        date2 = formatter2.parse(last);

        isl = date2.after(date1);

        if(isl) {
            return true;
        }
    }catch(Exception e){
      // Any failure, including null input, is rethrown as a plain Exception whose message carries
      // the original exception's text. The original is not attached as the cause.
      throw new Exception("error " + e);
    }
    return false;
  }

    /** [ 방해금지 ] 현재 시간이 방해금지 설정 시간에 포함되어 있는지 검사 */
    public static boolean isInDoNotDisturbWindow(Date whenStart, Date whenEnd, Date currentTime) {
        // whenEnd and currentTime are changed in place through setDate. Callers that reuse these
        // Date objects will see the shifted values. An end earlier than the start means the window
        // crosses midnight, e.g. 22:00 to 07:00.
        boolean crossMidnight = whenEnd.before(whenStart);
        if (crossMidnight) {
            // setDate rolls over month ends, so day 30 of a 30-day month becomes the 1st of the
            // next month.
            whenEnd.setDate(whenEnd.getDate() + 1);
        }

        // 시작~ 종료 까지 24시간을 채우는 경우고, 현재 시간이 start/end 시간의 전날(minus)에 속한 시간대라면
        // 현재 시간의 날짜값에 +1 을 시켜서  방해금지를 채운 24시간중 하루치분에 대한 시간대를 표현해주고
        // 그 +1 된 날짜값을 가져와 표현해야 시간연산이 성립되는 경우
        if (currentTime.before(whenStart)) {
            // getDate() is the day of month only. With a start of the 15th at 22:00, an end of the
            // 16th at 07:00 and a current time of the 15th at 02:00, current becomes the 16th at
            // 02:00 and falls inside the window.
            if (whenEnd.getDate() != whenStart.getDate()) {
                currentTime.setDate(currentTime.getDate() + 1);
            }
        }

        // Both bounds are strict, so a time exactly at the start or the end is outside the window.
        boolean result = currentTime.after(whenStart) && currentTime.before(whenEnd);

        // This line only builds the log text and does not affect the result.
        DateFormat sf = new SimpleDateFormat("MM/dd HH:mm");
        Logger.info("DoNotDisturbTime -> " + result + " / " + sf.format(whenStart) + " ~ " + sf.format(whenEnd) + " currentTime " + sf.format(currentTime));

        return result;
    }
  
  /**
   * <pre>
   * 주어진 string 두개의 yyyyMMddHHmmss 스트링이 서로 미래인지/ 과거인지 판단한다
   * </pre>
   * 
   * @param before : 날짜에 대한 yyyyMMddHHmmss형식의 스트링
   * @param last : 날짜에 대한 yyyyMMddHHmmss형식의 스트링
   * @return 두개 string 사이의 날짜가 미래라면/과거라면 이다
   */
  @SuppressLint("SimpleDateFormat")
  public static boolean isLaterDateTime(String before, String last) throws Exception {
    // Same contract as isLaterDate, compared to the second. Equal timestamps give false, and
    // failures are rethrown as a plain Exception.
    boolean isl = false;

    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");

    Date date1;
    Date date2;

    try{
        date1 = formatter1.parse(before);
        date2 = formatter2.parse(last);

        isl = date2.after(date1);

        if(isl) {
            return true;
        }
    }catch(Exception e){
      throw new Exception("error " + e);
    }
    return false;
  }

    /**
     * Calendar 객체를 받아서 특정 문자열 형식으로 변환한다.
     * @param date - Calendar 객체
     * @param outputFormat - 변환된 문자열 형식
     * @return 날짜를 string값으로 반환한다.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatCalendar(Calendar date, String outputFormat) {
        try {
            // A null Calendar or an illegal pattern is caught by the broad catch and gives null.
            return new SimpleDateFormat(outputFormat).format(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 두 날짜 사이의 차이가 며칠인지 계산한다.
     * @param fromDate - 날짜 형식 문자열(yyyyMMdd)
     * @param toDate - 날짜 형식 문자열(yyyyMMdd)
     * @return 두 날짜의 차이(일)
     */
    @SuppressLint("SimpleDateFormat")
    public static long daysBetween(String fromDate, String toDate) {
        // Returns 0 on any parse failure, which cannot be told apart from equal dates.
        long difference = 0;

        try {
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date from = format.parse(fromDate);
            Date to = format.parse(toDate);
            // Rounded to the nearest whole day and goes negative when toDate is earlier. For
            // example, 20150630 to 20150702 gives 2.
            difference = Math.round((to.getTime() - from.getTime()) / (86400*1000.0)); // 86400 seconds in a day
        } catch (Exception e) {
            e.printStackTrace();
        }

        return difference;
    }

    /**
     * 두 시간 사이의 차이가 몇 초 인지 계산한다.
     * @param fromTime - 시간 형식 문자열(HHmmss)
     * @param toTime - 시간 형식 문자열(HHmmss)
     * @param defaultDate - 앞에 붙일 날짜 문자열(yyyyMMdd)
     * @return 두 시간의 차이(초)
     */
    @SuppressLint("SimpleDateFormat")
    public static long secondsBetween(String fromTime, String toTime, String defaultDate) {

        // Returns 0 on any parse failure.
        long difference = 0;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

            // A leading "00" hour in toTime becomes "24", and in fromTime only when toTime has it
            // too. Lenient parsing rolls that over to 00 on the next
            // day. From 230000 to 003000 therefore yields 5,400 seconds instead of -81,000.
            String fromDate = defaultDate + (toTime.startsWith("00") ? normalizeHour(fromTime, "00", "24") : fromTime);
            String toDate = defaultDate +  normalizeHour(toTime, "00", "24");

            Date from = dateFormat.parse(fromDate);
            Date to = dateFormat.parse(toDate);
            // Milliseconds here. The division below truncates to whole seconds.
            difference = to.getTime() - from.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Seconds
        return difference / 1000;
    }
}
