/*
 * Declares nothing inside, so it holds no values to send.
 */
package com.cyvaren.app.server.model.request;

public class GroupRequest {
}
