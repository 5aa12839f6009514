/*
 * Stand-in for Play services' com.google.android.gms.common.api.CommonStatusCodes. The app only
 * compares an activity result code with SUCCESS (RestablecerContrasenaCodigoQR). SUCCESS is 0,
 * the same value as Activity.RESULT_CANCELED, so a scanner closed with Back also arrives with this
 * code, but without data; the caller checks the intent for null.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
}
