/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.cyvaren.app.auth;

public class RegistrationStaffModel {
}
