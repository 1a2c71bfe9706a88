/*
 * Helpers over lists of spec value strings: joining them, checking membership, and comparing
 * without regard to order. All of them delegate to List and String methods.
 */
package com.bravelor.tv.util;

import java.util.List;

/**
 * Spec values of a goods product, as lists of plain strings such as ["红色", "XL"].
 */
public class SpecUtils {

    /**
     * The values joined with ",", the form the spec pickers split again.
     */
    public static String joinSpecifications(List<String> specifications) {
        return String.join(",", specifications);
    }

    public static boolean containsSpecification(List<String> specifications, String value) {
        // Compares whole values through List.contains, so one value occurring inside another does
        // not match.
        return specifications.contains(value);
    }

    /**
     * True when both lists hold the same values, in any order.
     */
    public static boolean matchesSpecifications(List<String> chosen, List<String> specifications) {
        // With duplicates, only the count and the set of values are compared, so [a, a, b] matches
        // [a, b, b].
        return chosen.size() == specifications.size()
                && chosen.containsAll(specifications)
                && specifications.containsAll(chosen);
    }
}
