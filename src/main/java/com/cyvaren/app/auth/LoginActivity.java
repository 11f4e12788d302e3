/*
 * Login screen that also routes a user who is already stored. onCreate records the device id in
 * Constants and wires the buttons; if SharedPreferenceManager holds a user, it opens that user's
 * home at once. login checks the fields, shows the shared HUD, and sends the credentials with form
 * headers and no token. On success it stores the response and the student flag, then routes
 * through openHome, which finishes this activity only when the user type maps to a home screen.
 * Server errors and failed calls end in a toast.
 */
package com.cyvaren.app.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.security.VerifyUserActivity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: a user picks their type, logs in with user name and password, and their home
 * opens. A user already logged in goes straight to their home.
 */
public class LoginActivity extends AppCompatActivity {

    private Spinner userTypeSpinner;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private SharedPreferenceManager preferenceManager;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferenceManager = new SharedPreferenceManager(getApplicationContext());
        // Stored before anything else, because BaseActivity.logout sends it later.
        Constants.android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        userTypeSpinner = findViewById(R.id.user_type_spinner);
        usernameEdit = findViewById(R.id.username_edit);
        passwordEdit = findViewById(R.id.password_edit);
        Button loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(v -> login());
        findViewById(R.id.register_link).setOnClickListener(v -> startActivity(new Intent(this, RegistrationStudentActivity.class)));

        BaseResponse<LoginResponse> userInfo = preferenceManager.getUserInfo();
        // getData() is null when no user was stored, so a fresh install stays on the form.
        if (userInfo != null && userInfo.getData() != null) {
            openHome(userInfo.getData());
        }
    }

    private void login() {
        // The user name is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            usernameEdit.setError(getString(R.string.enter_user_name));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.enter_password));
            return;
        }
        // The chosen spinner entry is sent in lower case as the user type.
        String userType = userTypeSpinner.getSelectedItem().toString().toLowerCase();

        // The HUD is shown on this activity and hidden through the shared static in both
        // callbacks, so every outcome hides it.
        new ShowDialog(this).show(true);
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        // formHeaders drops the JSON content type so the form body's own type applies; no bearer
        // token is sent because none exists yet.
        service.login(Constants.formHeaders(Constants.getHeadersWithoutToken()), username, password, userType)
                .enqueue(new Callback<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<LoginResponse>> call, Response<BaseResponse<LoginResponse>> response) {
                        new ShowDialog(LoginActivity.this).hide(true);
                        if (response.isSuccessful() && response.body() != null) {
                            BaseResponse<LoginResponse> body = response.body();
                            // The user is stored before navigation, so the home screen's
                            // getHeaders already finds the token.
                            if (body.isOk() && body.getData() != null) {
                                preferenceManager.setUserInfo(body);
                                preferenceManager.setStudent(isStudent(body.getData()));
                                openHome(body.getData());
                            } else if (body.isNoConnection()) {
                                Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), body.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.errorBody() != null) {
                            // For a non-2xx reply Retrofit leaves body() null, so the message is
                            // parsed from the error body as a raw BaseResponse.
                            BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<LoginResponse>> call, Throwable t) {
                        new ShowDialog(LoginActivity.this).hide(true);
                        Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static boolean isStudent(LoginResponse user) {
        // Student and parent both count as student, the same pair that openHome sends to
        // MainActivity.
        return "student".equalsIgnoreCase(user.getUserType()) || "parent".equalsIgnoreCase(user.getUserType());
    }

    /** Opens the home of the user's type in place of the login screen; an unknown type stays here. */
    private void openHome(LoginResponse user) {
        Class<?> home = null;
        // A null type becomes "" because switching on a null String throws; lower-casing lets
        // "Teacher" match "teacher" and open TeacherNotificationActivityNormal.
        switch (user.getUserType() == null ? "" : user.getUserType().toLowerCase()) {
            case "security":
            case "driver":
                home = VerifyUserActivity.class;
                break;
            case "student":
            case "parent":
                home = MainActivity.class;
                break;
            case "teacher":
            case "staff":
                home = TeacherNotificationActivityNormal.class;
                break;
            default:
                break;
        }
        if (home != null) {
            startActivity(new Intent(this, home));
            // Finishing removes the login screen, so Back from the home screen does not return
            // here.
            finish();
        }
    }
}
