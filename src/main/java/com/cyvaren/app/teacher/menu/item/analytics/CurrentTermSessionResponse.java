/*
 * Declares an empty public class in the analytics menu package, with no fields or methods of its
 * own.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

public class CurrentTermSessionResponse {
}
