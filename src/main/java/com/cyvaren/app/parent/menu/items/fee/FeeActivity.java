package com.cyvaren.app.parent.menu.items.fee;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Response;

/**
 * Host of the fee screens: FeeFragment first (it reads the extras movetoReciept and push_type),
 * then the payment screens the fee fragments push with getFragment.
 */
public class FeeActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new FeeFragment();
    }

    @Override
    public String getCurrentName() {
        return FeeActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    /**
     * The message of the portal's error reply, or its HTTP status (for example "502 Bad Gateway",
     * or "502" over HTTP/2, which has no reason phrase) when the body is empty or is not the
     * portal's JSON, as a gateway's error page is.
     */
    static String errorMessage(Response<?> response) {
        try {
            BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
            if (error != null) {
                return error.getMessage();
            }
        } catch (JsonParseException e) {
            // not JSON: the status below tells what came back
        }
        return (response.code() + " " + response.message()).trim();
    }
}
