/*
 * Named date patterns, each pairing a display pattern with a second, compact pattern string. Only
 * the display pattern has a getter, and DateParseKt passes it to DateParser as a
 * SimpleDateFormat-style pattern when parsing text into a Date.
 */
package jp.evralin.dandoliworks.view.common.date;

public enum DateFormat2 {
    yyyyMMddE("yyyy/MM/dd E","yyyyMMddE"),
    yyyyMdEJP("yyyy年M月d日 E","yyyyMMddE"),
    yyyyMMdd("yyyy-MM-dd","yyyyMMdd"),
    yyyyMMddHHmm("yyyy/MM/dd HH:mm","yyyyMMddHHmm"),
    yyyyMMddHHmmss("yyyy-MM-dd HH:mm:ss","yyyyMMddHHmmss"),
    yyyy("yyyy","yyyy"),
    MM("MM","MM"),
    dd("dd","dd"),
    HH("HH","HH"),
    mm("mm","mm"),
    ss("ss","ss"),
    yyyyMM("yyyyMM","yyyyMM"),
    TARGET_TERM_DISPLAY("yyyy年M月","yyyyMM"),
    TARGET_TERM("yyyy-MM","yyyyMM"),
    MMdd("M月d日","Mdd"),
    MMddE("M月d日 E ","MddE"),
    MMddHHmm("M月d日HH:mm","MddHHmm"),
    HHmm("HH:mm","HHmm"),
    E("(E)","E")
    ;
    private final String displayPattern;
    private final String storagePattern;

    DateFormat2(String value, String extended) {
        displayPattern = value;
        storagePattern = extended;
    }


    public final String getDisplayPattern() {
        return this.displayPattern;
    }

}
