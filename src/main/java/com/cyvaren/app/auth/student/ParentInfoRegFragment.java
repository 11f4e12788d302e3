package com.cyvaren.app.auth.student;

import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;

/**
 * The parents step that SchoolProfileRegFragment's Next opens: the registration form, whose parent
 * or guardian part (with the choices already made kept) leads on to the details and the fees.
 */
public class ParentInfoRegFragment extends BioDataFragmentUpdate {
}
