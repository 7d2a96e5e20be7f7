// Stand-in for the lock pattern library's pattern helper: turns a pattern into the string the app stores.
package locker.android.lockpattern.widget;

import java.util.List;

public class LockPatternUtils {

    /** Each cell as one digit, row * 3 + column, in drawing order: e.g. "0125". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) return "";
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append((char) ('0' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }
}
