/*
 * Holds one string field and no logic; an unassigned instance leaves it null.
 */
package com.bravelor.tv.bean;

public class AgreementBean {
    public String agreement;
}
