/*
 * Wraps a Joda-Time formatter fixed to English, so month and day names parse and print the same
 * under any default locale. It converts to and from java.util.Date in the JVM default zone, unless
 * the pattern carries a zone.
 */
package fan.aiflow.client.open.util;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WrapFormatter {
  private final DateTimeFormatter formatter;

  WrapFormatter(String pattern) {
    this.formatter = DateTimeFormat.forPattern(pattern).withLocale(Locale.ENGLISH);
  }

  public final Date parse(String source) {
    return DateTime.parse(source, formatter).toDate();
  }

  public final String format(long time) {
    return new DateTime(time).toString(formatter);
  }

  public final String format(Date date) {
    // A null date gives null instead of failing.
    if (date == null) return null;
    return format(date.getTime());
  }
}
