// Stand-in for the HR platform's string helpers (null-safe).
package kd.hr.hbp.common.util;

public class HRStringUtils {
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
