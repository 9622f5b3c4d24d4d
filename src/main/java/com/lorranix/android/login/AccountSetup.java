package com.lorranix.android.login;

/**
 * First-run entry screen of signature app 3 (LoginShim): the user's phone number or e-mail is
 * taken as in NumberEntry, then the login screen registers it.
 */
public class AccountSetup extends NumberEntry {
}
