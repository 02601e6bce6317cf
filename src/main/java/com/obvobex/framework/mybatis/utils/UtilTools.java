package com.obvobex.framework.mybatis.utils;

/**
 * Small helpers shared by the plugins.
 */
public class UtilTools {

    /**
     * True when value equals one element of array. The match is exact and case-sensitive, because
     * callers splice the value into generated code as a method name.
     */
    public static boolean inArray(String[] array, String value) {
        for (String element : array) {
            if (element.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
