/*
 * Integer codes passed to ResultListener.onResult. SOURCE retention drops the annotation after
 * compilation, leaving only plain int constants at run time.
 */
package us;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode
{
	int RESULT_ZONES_FOUND = 0;
	int RESULT_NO_ZONES = 1;
	int RESULT_ERROR = 2;
	int RESULT_UNKNOWN_ERROR = 3;
	int RESULT_NETWORK_ERROR = 4;
	int RESULT_USER_NOT_FOUND = 5;
	int  RESULT_WRONG_PASSWORD = 6;
	int RESULT_LOGIN_SUCCESS = 7;
	int RESULT_ACCOUNT_BLOCKED = 8;
	int RESULT_FATAL_ERROR = 9;
	int RESULT_NON_FATAL_ERROR = 10;
}
