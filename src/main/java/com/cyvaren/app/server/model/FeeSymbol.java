package com.cyvaren.app.server.model;

import com.cyvaren.app.server.model.response.BaseResponse;

/**
 * The school's currency symbol (pre/currency, post/currency) in "data".
 */
public class FeeSymbol extends BaseResponse<String> {
}
