/*
 * Classifies a model id by exact, case-sensitive comparison against fixed ids, using one single-id
 * predicate per constant, and combines these into group predicates. TextUtils.equals accepts null,
 * so a null id matches no constant: every single predicate and group returns false for it, except
 * isUnlisted, which returns true. The groups overlap without being equal, so adding an id means
 * editing each group that should include it.
 */
package app.util;

import android.text.TextUtils;

public abstract class ModelIdMatcher {

    // return whether unknown modelId found
    public static boolean isUnlisted(String modelId) {
        // True only when none of these seven predicates match. isModel68062e and isModel6899a6 are
        // not in this list, so an id matching either of them counts as unlisted and also as known.
        return !isModel67ee22(modelId)
                && !isModel67f896(modelId)
                && !isModel689997(modelId)
                && !isModel6943de(modelId)
                && !isModel6943def5(modelId)
                && !isModel6943df(modelId)
                && !isModel6943deb1(modelId)
                ;
    }

    public static boolean isSupported(String modelId) {
        // The three isPrimaryModel ids plus the isLegacyModel id.
        return isModel67ee22(modelId)
                || isModel67f896(modelId)
                || isModel689997(modelId)
                || isLegacyModel(modelId)
                ;
    }

    /**
     * This method, isBetaModel, isCabiModel, isDeltaModel and isModel698aaa belong to none of the
     * group predicates here, so only their direct callers use them.
     */
    public static boolean isAlphaModel(String modelId) {
        return TextUtils.equals(modelId, "67c66a1b3ea6af772310b112");
    }

    public static boolean isBetaModel(String modelId) {
        return TextUtils.equals("65a232c082ff90a2ad2f15e2", modelId);
    }

    public static boolean isLegacyModel(String modelId) {
        return TextUtils.equals(modelId, "65940acff94777010aa6b796");
    }

    public static boolean isCabiModel(String modelId) {
        return TextUtils.equals(modelId, "67cabed6fce0ae01cd721733");
    }

    public static boolean isDeltaModel(String modelId) {
        return TextUtils.equals(modelId, "668d03b2e99d661ed3c32516");
    }

    public static boolean isKnownModel(String modelId) {
        // Nine ids in all: the seven checked by isUnlisted plus the isModel68062e and
        // isModel6899a6 constants.
        return isModel67ee22(modelId)
                || isModel67f896(modelId)
                || isModel68062e(modelId)
                || isModel6899a6(modelId)
                || isModel689997(modelId)
                || isModel6943de(modelId)
                || isModel6943df(modelId)
                || isModel6943def5(modelId)
                || isModel6943deb1(modelId)
                ;
    }

    public static boolean isModel689997(String modelId) {
        return TextUtils.equals(modelId, "689997935bd25a7434aaa41f");
    }

    public static boolean isModel6899a6(String modelId) {
        return TextUtils.equals(modelId, "6899a65a870fed17f2825e0b");
    }

    public static boolean isModel68062e(String modelId) {
        return TextUtils.equals(modelId, "68062e0135f36153cfbf0d8b");
    }

    public static boolean isModel67ee22(String modelId) {
        return TextUtils.equals(modelId, "67ee225520cd1a7a37a0d8d4");
    }

    public static boolean isModel67f896(String modelId) {
        return TextUtils.equals(modelId, "67f89652042f771f1be8a9ac");
    }

    public static boolean isPrimaryModel(String modelId) {
        return isModel67ee22(modelId)
                || isModel67f896(modelId)
                || isModel689997(modelId)
                ;
    }

    public static boolean isModel698aaa(String modelId) {
        return TextUtils.equals(modelId, "698aaaa58a99e0685622d5bc");
    }

    public static boolean isModel6943de(String modelId) {
        return TextUtils.equals(modelId, "6943de17e29e3bb4eaab41a3");
    }

    /**
     * Compares the whole string, so despite the shared name prefix it never matches the
     * isModel6943de id.
     */
    public static boolean isModel6943def5(String modelId) {
        return TextUtils.equals(modelId, "6943def591140e49ccab41aa");
    }

    public static boolean isModel6943deb1(String modelId) {
        return TextUtils.equals(modelId, "6943deb1c77a52baccab41ab");
    }

    public static boolean isModel6943df(String modelId) {
        return TextUtils.equals(modelId, "6943df3b91140e49ccab41af");
    }
}
