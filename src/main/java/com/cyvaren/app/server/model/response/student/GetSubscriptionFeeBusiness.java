package com.cyvaren.app.server.model.response.student;

import com.cyvaren.app.server.model.response.BaseResponse;

/**
 * The account subscriptions are paid to (offline/fee/accounts/{unit}) in "data".
 */
public class GetSubscriptionFeeBusiness extends BaseResponse<SubscriptionData> {
}
