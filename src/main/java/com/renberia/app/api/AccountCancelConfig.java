package com.renberia.app.api;

import java.io.Serializable;

/**
 * Response type of MobileAPI.queryAccountCancelConfig (field "accountCancel"); nothing reads it yet.
 */
public class AccountCancelConfig implements Serializable {
}
