/*
 * Static string helpers for joining arrays or collections with a separator and prefix, quoting
 * strings into a comma list, checking membership and emptiness, and truncating with a suffix. The
 * Collection overloads convert to an array and share the array join.
 */
package top.bdz.buduozhuan.util;

import java.util.Collection;

/**
 * @Description: 字符串工具类
 */

public final class StringUtils {

    private StringUtils() {
    }

    public static String join(Object[] array, String separator) {
        return join(array, separator, null);
    }

    /* Collection */

    public static String join(Collection array, String separator) {
        return join(array, separator, null);
    }

    public static String join(Collection array, String separator, String prefix) {
        return join(array == null ? null : array.toArray(), separator, prefix);
    }

    /**
     * Null or empty input yields an empty string without the prefix. A null separator or prefix
     * counts as empty, and null elements become empty text. Example: join(["a", null, "c"], ",",
     * "x") gives xa,,c.
     */
    public static String join(Object[] array, String separator, String prefix) {
        if (array == null) {
            return "";
        }

        int arraySize = array.length;

        if (arraySize == 0) {
            return "";
        }

        separator = (separator == null) ? "" : separator;
        prefix = (prefix == null) ? "" : prefix;

        StringBuilder buf = new StringBuilder(prefix);

        for (int i = 0; i < arraySize; i++) {
            if (i > 0) {
                buf.append(separator);
            }

            buf.append((array[i] == null) ? "" : array[i]);
        }

        return buf.toString();
    }

    public static String jsonJoin(String[] arr) {
        int len = arr.length;
        // The capacity is only a guess, taken from the first element's length plus two quotes and
        // a comma.
        StringBuilder builder = new StringBuilder(len == 0 ? 0 : len * (arr[0].length() + 3));

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                builder.append(',');
            }
            // Elements are wrapped in double quotes as they are, with no escaping and no
            // surrounding brackets: [a, bc] becomes "a","bc".
            builder.append('\"').append(arr[i]).append('\"');
        }

        return builder.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null || "".equals(str));
    }

    public static boolean inStringArray(String target, String[] arr) {
        for (String str : arr) {
            // Uses equals, so matching is exact and case-sensitive.
            if (str.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字符串截取
     *
     * @param fullStr    被截取的字符串
     * @param targetSize 目标字符串长度
     * @param suffix     字符串后缀
     * @return 被截取目标字符串
     */
    public static String sub(String fullStr, Integer targetSize, String suffix) {
        // A string no longer than targetSize comes back unchanged and without the suffix.
        // sub("abcdef", 3, "...") gives abc....
        if (fullStr.length() > targetSize) {
            return fullStr.substring(0, targetSize) + suffix;

        } else {
            return fullStr;
        }
    }

}
