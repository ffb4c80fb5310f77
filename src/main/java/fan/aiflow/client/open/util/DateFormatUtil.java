/*
 * Parses and formats java.util.Date values with fixed patterns, building a new WrapFormatter on
 * each call, and converts to and from ISO 8601 text through java.time. Most parse helpers catch
 * any exception and return null. So do the long-based formatter and the time-of-day formatters.
 * The other formatters, parseyyyyMMddHHmmss and the ISO 8601 pair let exceptions reach the caller.
 * The diff helpers compare epoch milliseconds and round up.
 */
package fan.aiflow.client.open.util;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class DateFormatUtil {

	/**
	 * The milliseconds are written as a literal ".000", and the offset uses XXX, e.g. "+08:00", or
	 * "Z" at UTC.
	 */
	public static DateTimeFormatter ISO_8601 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.000XXX");

	public static WrapFormatter getWrapDateFormat(String pattern) {
		return new WrapFormatter(pattern);
	}

	/**
	 * The pattern is chosen only by length. More than 19 characters goes to the textual day-name
	 * form, 11 to 19 to "yyyy-MM-dd HH:mm:ss", and 10 or fewer to "yyyy-MM-dd". A 16-character
	 * value without seconds is sent to the seconds pattern; the minute-only parser is never tried.
	 * Null or empty input gives null.
	 */
	public static Date parse(String source) {
		if (StringUtils.isEmpty(source)) {
			return null;
		}
		int length = source.length();
		if (length > 19) {
			return parse3e3m2d2h2m2s3z4y(source);
		} else if (length > 10) {
			return parse4y2M2d2h2m2s(source);
		} else {
			return parse4y2M2d(source);
		}
	}

	public static Date parse2d2M4y(String source) {
		try {
			return getWrapDateFormat("dd/MM/yyyy").parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parseyyMMddHHmmss(String source) {
		try {
			return getWrapDateFormat("yyMMddHHmmss").parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parse4y2M2d(String source) {
		try {
			return getWrapDateFormat("yyyy-MM-dd").parse(source);
		} catch (Exception e) {
			return null;
		}
	}


	public static Date parse4y2M2d2h2m2s(String source) {
		try {
			return getWrapDateFormat("yyyy-MM-dd HH:mm:ss").parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parse4y2M2d2h2m(String source) {
		try {
			return getWrapDateFormat("yyyy-MM-dd HH:mm").parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parse4y2M2dT2h2m2s(String source) {
		try {
			return getWrapDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(source);
		} catch (Exception e) {
			return null;
		}
	}

    public static String format4y2M2d2h2m2s(long date) {
	    // Zero and negative millisecond values give null, so the epoch itself is never formatted.
	    if(date <=0) return null;
        try {
            return getWrapDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (Exception e) {
            return null;
        }
    }

	public static Date parseHHmm(String source) {
		try {
			return getWrapDateFormat("HH:mm").parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	public static String formatHHmm(Date date) {
		try {
			return getWrapDateFormat("HH:mm").format(date);
		} catch (Exception e) {
			return null;
		}
	}


	public static String formatHHmmss(Date date) {
		try {
			return getWrapDateFormat("HH:mm:ss").format(date);
		} catch (Exception e) {
			return null;
		}
	}



	public static Date parseHHmmWithoutDelimiter(String source) {
		try {
			return getWrapDateFormat("HHmm").parse(source);
		} catch (Exception e) {
			return null;
		}
	}


	public static Date parse3e3m2d2h2m2s3z4y(String source) {
		//Sat Feb 10 00:00:00 CST 2018
		try {
			return getWrapDateFormat("EEE MMM dd HH:mm:ss zzz yyyy").parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parse(String source, String pattern) {
		try {
			return getWrapDateFormat(pattern).parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * There is no catch here, unlike in the parse helpers, so a failure inside WrapFormatter
	 * reaches the caller.
	 */
	public static String format4y2M2d(Date date) {
		return getWrapDateFormat("yyyy-MM-dd").format(date);
	}

	public static String format2d2M4y(Date date) {
		return getWrapDateFormat("dd/MM/yyyy").format(date);
	}
	public static String format2M2d4y(Date date) {
		return getWrapDateFormat("MM/dd/yyyy").format(date);
	}

	public static String format4y2M2d2h2m2s(Date date) {
		return getWrapDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String format4y2M2dT2h2m2s(Date date) {
		return getWrapDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}
	public static String format4y2M2d2h2m(Date date) {
		return getWrapDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static String format4y2M(Date date) {
		return getWrapDateFormat("yyyy-MM").format(date);
	}

	/**
	 * Uses the default time zone and locale, which dateAddDays relies on.
	 */
	public static Calendar dateToCalender(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Rounds up: 25 hours gives 1.04 days, which becomes 2, while minus 25 hours gives -1.04,
	 * which becomes -1. The result is then truncated to int.
	 */
	public static int diff(Date startDate, Date endDate) {
		return (int) Math.ceil((endDate.getTime() - startDate.getTime()) / (1000D * 3600 * 24));
	}

	public static int diffHour(Date startDate, Date endDate) {
		return (int) Math.ceil((endDate.getTime() - startDate.getTime()) / (1000D * 3600));
	}

	public static int diffSecond(Date startDate, Date endDate) {
		return (int) Math.ceil((endDate.getTime() - startDate.getTime()) / (1000D));
	}

	public static Date dateAddDays(Date date, int days) {
		Calendar cal = dateToCalender(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	public static String formatyyyyMMdd(Date date) {
		return getWrapDateFormat("yyyyMMdd").format(date);
	}

	public static String formatyyyyMMddHHmmss(Date date) {
		return getWrapDateFormat("yyyyMMddHHmmss").format(date);
	}

	/**
	 * Unlike the other parse helpers, this one has no catch, so failures propagate.
	 */
	public static Date parseyyyyMMddHHmmss(String str) {
		return getWrapDateFormat("yyyyMMddHHmmss").parse(str);
	}

	public static String formatISO8601(Date date) {
		// The instant is rendered in the system default zone, with milliseconds dropped to ".000".
		ZonedDateTime zonedDateTime = date.toInstant().atZone(ZoneId.systemDefault());
		return ISO_8601.format(zonedDateTime);
	}

	public static Date parseISO8601(String str) {
		// Any dot followed by three digits is rewritten to ".000" so that it matches the literal
		// in ISO_8601. Real milliseconds are therefore lost.
		str = str.replaceAll("\\.\\d{3}", ".000");
		ZonedDateTime date = ZonedDateTime.parse(str, ISO_8601);

		return Date.from(date.toInstant());
	}


}
