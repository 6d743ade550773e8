package app.util;

import android.os.Build;

public abstract class LanguageUtils {
    /**
     * Returns true only if every char is Han. A null or empty string gives false.
     */
    public static boolean isAllChinese(String text){
        if(text == null || text.isEmpty()){
            return false;
        }
        char [] cs = text.toCharArray();
        for(char ch : cs){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Character.UnicodeScript script = Character.UnicodeScript.of(ch);
                if (script != Character.UnicodeScript.HAN) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false as soon as any char is Han. A null or empty string gives true.
     */
    public static boolean hasNoChinese(String text){
        if(text == null || text.isEmpty()){
            return true;
        }
        char [] cs = text.toCharArray();
        for(char ch : cs){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Character.UnicodeScript script = Character.UnicodeScript.of(ch);
                if (script == Character.UnicodeScript.HAN) {
                    return false;
                }
            }
        }
        return true;
    }
}
