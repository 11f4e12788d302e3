/*
 * A class with no members; Gson decoding into it ignores every key.
 */
package com.cyvaren.app.server;

public class GetSubjectsForRegResponse {
}
