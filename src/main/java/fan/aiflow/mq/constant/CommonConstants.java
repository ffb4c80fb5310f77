/*
 * Gathers shared date patterns, single-character separators, and a prebuilt Guava Splitter and
 * Joiner for each separator. Each splitter trims its pieces and drops empty ones, and each joiner
 * skips nulls, so splitting and then rejoining normalises text rather than reproducing it exactly.
 * The class is abstract only to stop instantiation; every member is static.
 */
package fan.aiflow.mq.constant;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

/**
 * Desc: 常量 集合
 */
public abstract class CommonConstants {


    /**
     * Patterns use HH, so hours run 0 to 23 with no AM/PM marker.
     */
    public static final String DATE_FORMAT_4Y2M2D2H2M2S = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_4Y2M2D       = "yyyy-MM-dd";
    public static final String DATE_FORMAT_2H2M2S       = "HH:mm:ss";

    /**
     * 字符串 分隔符
     */
    public static final String COMMA     = ",";
    /**
     * Splitter.on(String) matches the separator literally, so POINT, PIPE and CARET need no regex
     * escaping.
     */
    public static final String POINT     = ".";
    public static final String COLON     = ":";
    public static final String PIPE      = "|";
    public static final String SLASH     = "/";
    public static final String HYPHEN    = "-";
    public static final String SPACE     = " ";
    public static final String AND       = "&";
    public static final String CARET     = "^";
    /**
     * Read from the running platform, so it is "\r\n" on Windows and "\n" elsewhere; text with the
     * other ending is not split by SPLITTER_LINE.
     */
    public static final String LINE      = System.getProperty("line.separator");
    /**
     * A single non-ASCII character, so joined values split back apart correctly unless they
     * themselves contain it.
     */
    public static final String AT_EASE   = "\u03de";

    /**
     * Trimming and omitting empties means splitting " a, ,b " on COMMA yields ["a", "b"].
     */
    public static final Splitter SPLITTER_POINT  = Splitter.on(POINT).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_COMMA  = Splitter.on(COMMA).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_COLON  = Splitter.on(COLON).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_PIPE   = Splitter.on(PIPE).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_SLASH  = Splitter.on(SLASH).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_HYPHEN = Splitter.on(HYPHEN).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_SPACE  = Splitter.on(SPACE).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_AND    = Splitter.on(AND).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_CARET  = Splitter.on(CARET).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_LINE   = Splitter.on(LINE).trimResults().omitEmptyStrings();
    public static final Splitter SPLITTER_AT_EASE = Splitter.on(AT_EASE).trimResults().omitEmptyStrings();

    /**
     * Nulls are skipped but empty strings are kept: JOINER_COMMA.join("a", null, "b") gives "a,b",
     * while join("a", "", "b") gives "a,,b".
     */
    public static final Joiner JOINER_POINT   = Joiner.on(POINT).skipNulls();
    public static final Joiner JOINER_COMMA   = Joiner.on(COMMA).skipNulls();
    public static final Joiner JOINER_COLON   = Joiner.on(COLON).skipNulls();
    public static final Joiner JOINER_PIPE    = Joiner.on(PIPE).skipNulls();
    public static final Joiner JOINER_SLASH   = Joiner.on(SLASH).skipNulls();
    public static final Joiner JOINER_HYPHEN  = Joiner.on(HYPHEN).skipNulls();
    public static final Joiner JOINER_SPACE   = Joiner.on(SPACE).skipNulls();
    public static final Joiner JOINER_AND     = Joiner.on(AND).skipNulls();
    public static final Joiner JOINER_CARET   = Joiner.on(CARET).skipNulls();
    public static final Joiner JOINER_LINE    = Joiner.on(LINE).skipNulls();
    public static final Joiner JOINER_AT_EASE = Joiner.on(AT_EASE).skipNulls();
}
