package com.drabetro.cloud.base;

import android.content.Context;

import com.drabetro.cloud.entities.AccountEntity;
import com.google.gson.Gson;

/**
 * The signed-in member, stored by the sign-in as JSON under "account" in the "account" preferences.
 */
public class AccountUtils {

    public static AccountEntity getAccountEntity(Context context) {
        String json = context.getSharedPreferences("account", Context.MODE_PRIVATE).getString("account", null);
        return json == null ? null : new Gson().fromJson(json, AccountEntity.class);
    }

    public static String getMemberId(Context context) {
        AccountEntity account = getAccountEntity(context);
        return account == null ? null : account.getMemberid();
    }
}
