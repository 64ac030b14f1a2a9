/*
 * Maps the numeric status codes in a ZenneroError from the register and login APIs to localized
 * user-facing messages, read through AppController's string resources. Register codes run from
 * -1001 to -1009, plus -1999. Login codes run from -1011 to -1017, so the two ranges never
 * overlap. The mappers and the signup check act only on errors that carry a status code and no
 * throwable. For a null error, or one caused by an exception, the caller gets false or null and
 * handles it elsewhere.
 */
package com.zennero.Zennero.helper;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.unit.ZenneroError;

public class RegisterLoginHelper {
    /**
     * Register-side status codes. Each has its own case in errorMessageFromRegisterError except
     * RegisterErrorUnknownError, which falls to the default message like any unlisted code.
     */
    public static final int RegisterErrorDatabase = -1001;
    public static final int RegisterErrorFacebookUsed = -1002;
    public static final int RegisterErrorFacebookAccessTokenError = -1003;
    public static final int RegisterErrorUsernameMinimumChar = -1004;
    public static final int RegisterErrorUsernameDoesNotMatchRule = -1005;
    public static final int RegisterErrorPasswordMinimumChar = -1006;
    public static final int RegisterErrorEmailUsed = -1007;
    public static final int RegisterErrorUsernameUsed = -1008;
    public static final int RegisterErrorInvalidEmail = -1009;
    public static final int RegisterErrorUnknownError = -1999;


    /**
     * Login-side status codes, compared with ZenneroError.getStatusCode() in
     * errorMessageFromLoginError and needToOpenSignupSigninActivity.
     */
    public static final int LOGIN_ERROR_DATABASE = -1011;
    public static final int LOGIN_ERROR_SESSION_TOKEN = -1012;
    public static final int LOGIN_ERROR_EMAIL_PASSWORD_INVALID = -1013;
    public static final int LOGIN_ERROR_EMAIL_DUPLICATE = -1014;
    public static final int LOGIN_ERROR_FACEBOOK_LINKED_USER_NOT_FOUND = -1015;
    public static final int LOGIN_ERROR_FACEBOOK_CONNECTION = -1016;
    public static final int LOGIN_ERROR_LOGIN_PARAMETER = -1017;


    /**
     * True only for a non-null error with no throwable whose code is
     * LOGIN_ERROR_FACEBOOK_LINKED_USER_NOT_FOUND (-1015). In that case the caller opens
     * registration instead of showing an alert.
     */
    public static boolean needToOpenSignupSigninActivity(ZenneroError error){

        if(
                (error!=null) &&
                (error.getThrowable() == null) &&
                (error.getStatusCode() == LOGIN_ERROR_FACEBOOK_LINKED_USER_NOT_FOUND)
        ){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns null when the error is null or wraps a throwable, and callers treat that as the
     * signal to pass the error to AppController.handleError. Otherwise the switch always yields a
     * string.
     */
    public static String errorMessageFromLoginError(ZenneroError error){
        String retVal = null;
        if(
                (error!=null) &&
                (error.getThrowable() == null)
        ){
            // Example: code -1013 gives email_login_credential_error and -1012 gives
            // wrong_on_login. A register code such as -1004 reaching this method falls to the
            // default and gives identity_error.
            switch(error.getStatusCode()){
                case RegisterLoginHelper.LOGIN_ERROR_DATABASE:
                case RegisterLoginHelper.LOGIN_ERROR_SESSION_TOKEN:
                case RegisterLoginHelper.LOGIN_ERROR_FACEBOOK_CONNECTION:
                case RegisterLoginHelper.LOGIN_ERROR_LOGIN_PARAMETER:
                    retVal = AppController.getInstance().getString(R.string.wrong_on_login);
                    break;
                case RegisterLoginHelper.LOGIN_ERROR_EMAIL_PASSWORD_INVALID:
                    retVal = AppController.getInstance().getString(R.string.email_login_credential_error);
                    break;

                // These two codes get the same credential message as -1013. LoginActivity tests
                // -1015 with needToOpenSignupSigninActivity first, so there it never reaches this
                // case.
                case RegisterLoginHelper.LOGIN_ERROR_EMAIL_DUPLICATE:
                case RegisterLoginHelper.LOGIN_ERROR_FACEBOOK_LINKED_USER_NOT_FOUND:
                    retVal = AppController.getInstance().getString(R.string.email_login_credential_error);
                    break;

                default:
                    retVal = AppController.getInstance().getString(R.string.identity_error);
                    break;
            }
        }

        return retVal;
    }

    /**
     * Same null contract as errorMessageFromLoginError: null for a null error or one with a
     * throwable, otherwise a message for every code.
     */
    public static String errorMessageFromRegisterError(ZenneroError error){
        String retVal = null;
        if(
                (error!=null) &&
                (error.getThrowable() == null)
        ){
            switch(error.getStatusCode()){
                case RegisterLoginHelper.RegisterErrorDatabase:
                    retVal = AppController.getInstance().getString(R.string.wrong_on_login);
                    break;

                case RegisterLoginHelper.RegisterErrorFacebookUsed:
                    retVal = AppController.getInstance().getString(R.string.register_facebook_account_in_used);
                    break;

                case RegisterLoginHelper.RegisterErrorFacebookAccessTokenError:
                    retVal = AppController.getInstance().getString(R.string.wrong_on_login);
                    break;

                case RegisterLoginHelper.RegisterErrorUsernameMinimumChar:
                    retVal = AppController.getInstance().getString(R.string.register_username_char_length);
                    break;

                case RegisterLoginHelper.RegisterErrorUsernameDoesNotMatchRule:
                    retVal = AppController.getInstance().getString(R.string.register_username_invalid_format);
                    break;

                case RegisterLoginHelper.RegisterErrorPasswordMinimumChar:
                    retVal = AppController.getInstance().getString(R.string.register_password_less_than_6_char);
                    break;

                case RegisterLoginHelper.RegisterErrorEmailUsed:
                    retVal = AppController.getInstance().getString(R.string.register_email_in_used);
                    break;

                case RegisterLoginHelper.RegisterErrorUsernameUsed:
                    retVal = AppController.getInstance().getString(R.string.register_username_in_used);
                    break;

                case RegisterLoginHelper.RegisterErrorInvalidEmail:
                    retVal = AppController.getInstance().getString(R.string.register_email_invalid_format);
                    break;

                // Unlisted codes, including RegisterErrorUnknownError (-1999) and every login
                // code, fall back to the generic wrong_on_login message.
                default:
                    retVal = AppController.getInstance().getString(R.string.wrong_on_login);
                    break;
            }
        }
        return retVal;
    }
}
