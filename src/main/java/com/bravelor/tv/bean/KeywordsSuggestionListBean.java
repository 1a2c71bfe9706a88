/*
 * As an ArrayList of String with no added members, the bean is itself a list of strings.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;

public class KeywordsSuggestionListBean extends ArrayList<String> {
}
