/*
 * Declares an empty public class in the teacher response package that holds no state and defines
 * no methods.
 */
package com.cyvaren.app.server.model.response.teacher;

public class UpdatedTeacherProfileresponse {
}
