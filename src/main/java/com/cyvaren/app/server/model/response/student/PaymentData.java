/*
 * Model class in this package with no fields or methods of its own.
 */
package com.cyvaren.app.server.model.response.student;

public class PaymentData {
}
