package com.cyvaren.app.server.model.response;

import java.util.List;

/**
 * The terms of a session (session/terms/{id}) in "data".
 */
public class Response extends BaseResponse<List<Datum>> {
}
