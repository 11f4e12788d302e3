package com.cyvaren.app.server.model.response.student;

import com.cyvaren.app.server.model.response.BaseResponse;

/**
 * How the school charges new students (common/fee/data) in "data".
 */
public class SubscriptionPreferenceModel extends BaseResponse<PrefData> {
}
