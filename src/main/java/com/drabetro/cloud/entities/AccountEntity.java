/*
 * Carries the signed-in member's id, exposed only through a getter.
 */
package com.drabetro.cloud.entities;

/**
 * The signed-in member.
 */
public class AccountEntity {
    private String memberid;

    public String getMemberid() {
        return memberid;
    }
}
