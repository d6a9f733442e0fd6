/*
 * Displays uppercase ASCII letters as lowercase in a text field without changing the stored text.
 * Other characters pass through unchanged.
 */
package cn.draritro.sdk.util;

import android.text.method.ReplacementTransformationMethod;

public class InputTransformationMethod extends ReplacementTransformationMethod {
    /**
     * Letters are matched by index, so A maps to a and Z to z.
     */
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    @Override
    protected char[] getOriginal() {
        return UPPER;
    }

    @Override
    protected char[] getReplacement() {
        return LOWER;
    }
}
