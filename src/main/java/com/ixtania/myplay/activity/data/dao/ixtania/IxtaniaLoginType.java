/*
 * Names the login, sign-up, silent-login, password and PIN request kinds as lower-case constants.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

public enum IxtaniaLoginType {
    signup_login_field, myplay_login, myplay_signup, myplay_signup_validation, gigya_login,
    mobile_login, forgot_password, silent_login, generate_pin
}
