/*
 * Splits step strings such as "3-2" into a main step taken from the first character and a sub step
 * taken from the text after the dash.
 */
package welvaro.android.helper;

public class StepHelper {

    public static Integer getMainStep(String step) {
        Integer res = -1;

        if (step == null) {
            return null;
        }

        if (step.length() == 1) {
            res = Integer.parseInt(step);
        } else {
            res = Integer.parseInt(step.substring(0, 1));
        }
        return res;
    }
    public static Integer getSubStep(String step) {
        Integer res = null;

        if (step == null) {
            return null;
        }

        if (step.length() <= 1) {
            return null;
        }

        // For "3-12" the dash is at index 1, so "12" is parsed; with no dash, indexOf gives -1 and
        // the whole string is parsed.
        res = Integer.parseInt(step.substring(step.indexOf("-") + 1));
        return res;
    }
}
