/*
 * Declares no fields or methods, so decoding into it keeps nothing.
 */
package com.cyvaren.app.server;

public class GetAttendanceStatusResponse {
}
