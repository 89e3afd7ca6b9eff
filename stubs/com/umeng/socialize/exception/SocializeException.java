/* Stand-in for the sign-in and share service SDK (not served by any registry): a plain stand-in that lets the app run. */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
