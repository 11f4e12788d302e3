/*
 * An empty class with no fields or methods; it holds nothing.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

public class StaffEditProfileModel {
}
