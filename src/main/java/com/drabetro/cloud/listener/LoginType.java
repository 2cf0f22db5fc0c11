/*
 * Holds the integer code that stands for a login action.
 */
package com.drabetro.cloud.listener;

public class LoginType {
    public static final int LOGIN = 1;
}
