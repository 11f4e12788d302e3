package com.cyvaren.app.parent.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Response;

/**
 * Screen helpers shared by the parent and teacher screens.
 */
public class Tools {

    /**
     * The server reported the session as logged out: forget the user and go back to the login
     * screen, with nothing left behind it.
     */
    public static void logout(Context context) {
        if (context == null) {
            return;
        }
        new SharedPreferenceManager(context.getApplicationContext()).logOut();
        Toast.makeText(context.getApplicationContext(), R.string.session_expired, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The server ended the session for the whole school (it names the school): its message is
     * shown under the school's name, and OK logs out.
     */
    public static void showPopupSuccess(BaseResponse response, Activity activity) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(response.getSchool_name())
                .setMessage(response.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> logout(activity))
                .show();
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Opens the dialler with the number filled in. */
    public static void doCall(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * The message of the portal's error reply, or its HTTP status (for example "502 Bad Gateway")
     * when the body is empty or is not the portal's JSON, as a gateway's error page is.
     */
    public static String errorMessage(Response<?> response) {
        try {
            BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
            if (error != null) {
                return error.getMessage();
            }
        } catch (JsonParseException e) {
            // not JSON: the status below tells what came back
        }
        return response.code() + " " + response.message();
    }
}
