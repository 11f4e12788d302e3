package com.cyvaren.app.server.model.response.student;

import com.cyvaren.app.server.model.response.BaseResponse;

/**
 * registration/fee: with type=status, "data.status" says whether registration is charged
 * ("active"); with type=fee, "data" holds the fee (title, description, fee).
 */
public class GetRegistrationFee extends BaseResponse<Data> {
}
