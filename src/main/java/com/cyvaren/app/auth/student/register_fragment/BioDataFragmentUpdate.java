/*
 * Collects a student's registration details on one screen and writes them into the shared static
 * RegistrationStudentActivity.registrationStudentModel, then passes a new ShowDetailsFragment to
 * the activity. onCreate starts requests for the countries, the fee status and the existing
 * fathers, mothers and guardians. onResume requests the school lists, and that answer leads on to
 * the current session and then to its terms. onCreateView binds the views, restores earlier
 * answers from the model and wires each picker as a PopupWindow holding a RecyclerView; a click in
 * the list writes an id and a label back to the model. Camera or gallery photos are routed by
 * photoSlot and bothFormSlot into Base64 data URIs. The done button checks the student fields in a
 * fixed order, parentInfo then checks the chosen parent form, and doApiCall moves on once a
 * student photo exists.
 */
package com.cyvaren.app.auth.student.register_fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.CustomSearchableSpinner;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.student.CountryCustomAdapter;
import com.cyvaren.app.auth.student.EnvClassesCustomAdapter;
import com.cyvaren.app.auth.student.LgaCustomAdapter;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.auth.student.ShowDetailsFragment;
import com.cyvaren.app.auth.student.StateCustomAdapter;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.Datum;
import com.cyvaren.app.server.model.response.GetCurrentSessionResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.student.ExistingParentModel;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.tools.TextValidator;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BioDataFragmentUpdate extends Fragment {

    /**
     * Id of the server's current session, set by prefillSessionDataIfExist when it matches one of
     * the sessions in schoolRelatedResponse. getTerms sends it as a string. It stays 0 until that
     * match is found.
     */
    int sessionid;
    private EditText dobText;
    private EditText emailAddress;
    private EditText firstName;
    private EditText lastName;
    private EditText midleName;
    private EditText homeAddress;
    private EditText phoneAddress;
    private EditText emailAddressfather;
    private EditText firstNamefather;
    private EditText lastNamefather;
    private EditText midleNamefather;
    private EditText homeAddressfather;
    private EditText phoneAddressfather;
    private EditText emailAddressmother;
    private EditText firstNamemother;
    private EditText lastNamemother;
    private EditText midleNamemother;
    private EditText homeAddressmother;
    private EditText phoneAddressmother;
    private EditText firstNameguardian;
    private EditText lastNameguardian;
    private EditText midleNameguardian;
    private EditText homeAddressguardian;
    private EditText phoneAddressguardian;
    private EditText emailAddressguardian;
    private RelativeLayout countryContainer;
    private RelativeLayout stateContainer;
    private RelativeLayout lgaContainer;
    private RelativeLayout religionContainer;
    private TextView countryText;
    private TextView stateText;
    TextView lgaText;
    private TextView religionText;
    private View relationshipContainer;
    private View whoContainer;
    private TextView whoText;
    private StateData pickedState;
    /**
     * Gate for the date-of-birth check on submit. It is set by dateSetListener or when
     * setDataIfExists restores a saved dob, and nothing in this class sets it back to false.
     */
    private boolean datePicked = false;
    /**
     * Null until registrationData gets an OK body. showCountry reads registerData.countries
     * without checking, so the country container tests this field before opening the picker.
     */
    private RegisterData registerData;
    /**
     * States of the last country passed to getState, and exactly the list showState displays. It
     * is null before any answer and keeps the previous country's states until the next OK answer
     * replaces it.
     */
    private List<StateData> stateData;
    /**
     * Start date for the date picker. onCreate sets it to now and dateSetListener replaces it with
     * the picked day, so reopening the picker starts on the last confirmed choice.
     */
    private Calendar myCalendar;
    private View classInformationContainer;
    private View divisionContainer;
    private View departamentContainer;
    private View sessionContainer;
    private View sportTeamContainer;
    private View schoolClubContainer;
    private View schoolTypeContainer;
    TextView classInformationEdit;
    TextView divisionEdit;
    TextView departamentEdit;
    TextView sessionEdit;
    TextView sportTeamEdit;
    TextView schoolClubEdit;
    private TextView ninText;
    private TextView schoolTypeEdit;
    private RelativeLayout bloodgroup_container;
    private TextView bg_text;
    LinearLayout linear_father;
    LinearLayout linear_mother;
    private TextView text_parent_father;
    TextView relationShipg;
    /**
     * School lists (classes, divisions, departments, sessions, teams, clubs and school types) from
     * schoolRelatedData. It is null until an OK answer arrives. Each picker container checks it
     * first, while prefillSessionDataIfExist and doApiCall read it directly.
     */
    private SchoolRelatedResponse schoolRelatedResponse;
    /**
     * Request codes that tell apart the camera result and the gallery result in onActivityResult
     * and the camera permission answer in onRequestPermissionsResult. The code only compares them
     * for equality.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int PICK_PHOTO_FOR_AVATAR = 22;
    /**
     * Photos as data URIs: "data:image/png;base64," followed by unpadded Base64 PNG, for the
     * student, father, mother and guardian. onActivityResult fills them,
     * showFormBaseOnWhoSelection clears parent photos when a form is chosen, and doApiCall copies
     * all four into the model. Only base64, the student's, is required there.
     */
    private  String base64,base64father,base64mother,base64guardian;
    /**
     * True while the country label reads "Non Nigerian". validatelgastate then passes without a
     * state or LGA, and showCountry and showHideState keep this flag in step with the label.
     */
    private  boolean nonNigerianSelected = false;
    private RadioGroup gender_group;
    private RadioButton gender_male;
    private RadioButton gender_female;
    /**
     * The radio button last checked in gender_group, looked up in showGender's listener. Only its
     * text is used.
     */
    RadioButton radioButton; //Selected radioButton
    /**
     * parent_position and whoPosition both hold the "who" index: -1 for none, 0 to 3 otherwise.
     * parent_position gates the parent photo and the mother picture slot. whoPosition picks the
     * checks in parentInfo.
     */
    int parent_position =-1;
    private int whoPosition = -1;
    private CircleImageView profileImageView;
    private CircleImageView imageView_parent;
    private CircleImageView imageView_parentboth;
    /**
     * Terms of the current session as getTerms last received them. It is null until then, and the
     * done button reads indexes 0, 1 and 2 of it when the matching box is checked.
     */
    private List<Datum> termResponse;
    CheckBox term1,term2,term3;
    /**
     * Which parent form is showing: "father", "mother", "both" or "guardian", set by
     * showFormBaseOnWhoSelection. Because it is public static, there is one value shared by every
     * instance of this class.
     */
    public static String  type;
    /**
     * Which picture the next camera or gallery photo fills: 0 student, 1 father, 2 mother, 3 the
     * both form (bothFormSlot chooses the parent), 4 guardian. The click handlers and
     * showFormBaseOnWhoSelection set it before the photo comes back.
     */
    int photoSlot;
    /**
     * Read only when photoSlot is 3. A value of 1 sends the photo to the father's picture and any
     * other value to the mother's. The top image sets it to 1 and imageView_parentboth sets it to
     * 2.
     */
    int bothFormSlot;
    /**
     * Display lines for the existing-parent spinners: "last first middle", then a newline and the
     * phone. These lists are final and made with the fragment, so they outlive each view.
     * onCreateView puts the "Select Existing ..." placeholder at index 0 and the request callbacks
     * add entries after it.
     */
    private final ArrayList<String> existingFatherList = new ArrayList<>();
    private final ArrayList<String> existingMotherList = new ArrayList<>();
    private final ArrayList<String> existingGuardianList = new ArrayList<>();
    /**
     * The gallery request last sent by showProfilePicSelectionOptionDialog.
     */
    Intent intent;
    private CustomSearchableSpinner guardianListSpinner;
    private CustomSearchableSpinner fatherListSpinner;
    private CustomSearchableSpinner motherListSpinner;
    /**
     * Last existing-guardian answer. It starts as an empty model, while fahterModel and
     * motherModel stay null until their responses arrive.
     */
    public ExistingParentModel guardianModel = new ExistingParentModel();
    public ExistingParentModel fahterModel;
    public ExistingParentModel motherModel;
    private LinearLayout mContainer,gContainer,fContainer;
    /**
     * Adapters installed by onCreateView over the three existing-parent lists. Each one wraps the
     * list object itself, so entries that the request callbacks add later belong to the same list
     * the adapter shows.
     */
    ArrayAdapter<String> adapterf,adapterM,adapterG;

    /**
     * Runs when the user confirms a date. DatePicker months are 0-based like Calendar's, so month
     * is used unchanged: picking 5 March 2010 arrives as month 2 and formats as "03/05/2010".
     * Locale.US keeps the digits ASCII whatever the device language is.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = (picker, year, month, day) -> {
        myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);


        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // The model and dobText get the same MM/dd/yyyy string, and setDataIfExists later puts
        // this string back into dobText as it is.
        RegistrationStudentActivity.registrationStudentModel.dob = sdf.format(myCalendar.getTime());
        // the date of birth counts as picked once a date is set, not when the picker opens
        datePicked = true;


        dobText.setText(sdf.format(myCalendar.getTime()));
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * happens in the lifecycle methods instead.
     */
    public BioDataFragmentUpdate() {

    }

    /**
     * Starts five independent requests before any view exists. Their answers come back in no fixed
     * order, before or after onCreateView, so the existing-parent lists live in fields that
     * outlive the view and each picker checks its data for null. registrationData and
     * getRegistrationFee show ShowDialog and hide it in both callbacks. The three existing-parent
     * requests run without it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get current Calendar
        myCalendar = Calendar.getInstance();


        //get Registration data
        registrationData();

        //get Registration fee
        getRegistrationFee();

        //get Existing father
        getExistingFather();

        //get Existing mother
        getExistingMother();

        //get Existing guardian
        getExistingGuardian();
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Only asks the three spinners to save their own state; nothing is written to outState here.
     * It reads the spinner fields, so it relies on onCreateView having bound them.
     */
    @Override
    public void onSaveInstanceState( Bundle outState) {
        motherListSpinner.onSaveInstanceState();
        fatherListSpinner.onSaveInstanceState();
        guardianListSpinner.onSaveInstanceState();
    }

    /**
     * Asks for the registration status of the model's userName, using the headers without the
     * token. The answer sets the static RegistrationStudentActivity.active. onCreateView reads
     * that value once to show or hide four school pickers, while the submit and parent-email
     * checks read it each time they run. An answer that arrives after the view is built therefore
     * changes the checks but not the visibility.
     */
    public void getRegistrationFee() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getRegistrationFee(Constants.getHeadersWithoutToken(),
                RegistrationStudentActivity.registrationStudentModel.userName,"status")
                .enqueue(new Callback<GetRegistrationFee>() {
                    @Override
                    public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                        new ShowDialog(getActivity()).hide(true);


                        // A body statusCode of 1 means inactive, without looking at data.
                        // Otherwise active is true only when data.status equals "active" exactly,
                        // so "Active" or a null status both give false.
                        if(Objects.requireNonNull(response.body()).getStatusCode()==1){
                            RegistrationStudentActivity.active = false;
                        }else{
                            RegistrationStudentActivity.active = response.body().getData().getStatus() != null && response.body().getData().getStatus().equals("active");
                        }



                    }

                    @Override
                    public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);

                        // Only the exact resolver message for the API host, compared ignoring
                        // case, becomes the connectivity hint; any other failure shows its raw
                        // message after a space. Every failure callback in this class repeats this
                        // same test.
                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Loads the data the country picker needs. An OK body stores registerData, a body flagged
     * logout hands the activity to Tools.logout, and a non-2xx answer shows the message parsed
     * from its error body. A 2xx body that is neither OK nor logout changes nothing.
     */
    public void registrationData() {
        new ShowDialog(getActivity()).show(true);
        // Uses the token headers from Constants.getHeaders, unlike getRegistrationFee.
        APIClient.getClient().create(ApiInterface.class).registrationData(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<RegisterData>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<RegisterData>> call, Response<BaseResponse<RegisterData>> response) {
                        new ShowDialog(getActivity()).hide(true);


                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    // The country picker reads registerData, so it can only open after
                                    // this response has arrived.
                                    registerData = response.body().getData();
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        }
                        else {
                            // A non-2xx response carries its message in the error body, which is
                            // parsed here as a BaseResponse (its HTTP status when it holds none).
                            BaseResponse baseResponse = BaseResponse.fromError(response);
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<RegisterData>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Runs each time the fragment returns to the front, so the school lists and the current
     * session are fetched again every time. When prefillSessionDataIfExist finds the current
     * session, it sets the session label and the model's session back to it. The terms are emptied
     * because the done button rebuilds them from the boxes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (RegistrationStudentActivity.registrationStudentModel.terms.size() > 0)
            RegistrationStudentActivity.registrationStudentModel.terms.clear();
        // The user name, password and user type sent here are read from the shared model at each
        // resume.
        schoolRelatedData(RegistrationStudentActivity.registrationStudentModel.userName,
                RegistrationStudentActivity.registrationStudentModel.password
                , RegistrationStudentActivity.registrationStudentModel.userType);


    }

    /**
     * DEFAULT flags give padded text wrapped at 76 characters with no data URI prefix.
     * decodeFromBase64 reads this form back.
     */
    private String encodeImageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return encodedImage;

    }

    /**
     * Reads back the DEFAULT form written by encodeImageToBase64, which has no prefix. A string
     * with the data URI prefix fails, because ':', ';' and ',' are not Base64 characters and
     * Base64.decode throws IllegalArgumentException. BitmapFactory returns null when the decoded
     * bytes are not an image.
     */
    public static Bitmap decodeFromBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Gives the PNG bytes behind every data URI built in onActivityResult; PNG compression ignores
     * the 100.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        byte[] imageBateArray;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        imageBateArray = byteArrayBitmapStream.toByteArray();
        return imageBateArray;
    }

    /**
     * Fetches the school lists with the given credentials. Only after an OK body is stored in
     * schoolRelatedResponse does it call prefillSessionDataIfExist, which reads
     * schoolRelatedResponse.sessions. Logout and error-body handling work as in registrationData.
     */
    public void schoolRelatedData(String userName, String password, String userType) {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).schoolRelatedData(Constants.formHeaders(Constants.getHeaders()),
                userName, password, userType)
                .enqueue(new Callback<BaseResponse<SchoolRelatedResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<SchoolRelatedResponse>> call, Response<BaseResponse<SchoolRelatedResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);


                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    schoolRelatedResponse = response.body().getData();

                                    prefillSessionDataIfExist();
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        }
                        else{

                            BaseResponse baseResponse =  BaseResponse.fromError(response);
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    baseResponse.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<SchoolRelatedResponse>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the form and wires every control. Its only network calls are the ones started by
     * restoring a country (getState) or a guardian form (getExistingGuardian). The order matters:
     * values are restored from the model, then the existing-parent adapters and listeners are
     * installed, then prefillForm, setPhotoIfExist and showSelectedProfileImage adjust the
     * pictures, and the done button is wired last.
     */
    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the framework itself adds the returned view to container.
        View view = inflater.inflate(R.layout.bio_data_fragment_update, container, false);

        Button btnDone = view.findViewById(R.id.btn_done);
        ImageView backBtn = view.findViewById(R.id.img_back);
        firstName = view.findViewById(R.id.first_name);
        midleName = view.findViewById(R.id.midle_name);
        lastName = view.findViewById(R.id.last_name);
        emailAddress = view.findViewById(R.id.email_address);
        homeAddress = view.findViewById(R.id.home_address);
        phoneAddress = view.findViewById(R.id.phone_address);
        ninText = view.findViewById(R.id.nin);
        gender_group =  view.findViewById(R.id.gender_group);
        gender_male =  view.findViewById(R.id.gender_male);
        gender_female =  view.findViewById(R.id.gender_female);
        motherListSpinner= view.findViewById(R.id.motherListSpinner);
        fatherListSpinner= view.findViewById(R.id.fatherListSpinner);
        guardianListSpinner= view.findViewById(R.id.guardianListSpinner);


        countryContainer = view.findViewById(R.id.country_container);
        bloodgroup_container = view.findViewById(R.id.bloodgroup_container);
        stateContainer = view.findViewById(R.id.state_container);
        lgaContainer = view.findViewById(R.id.lga_container);
        religionContainer = view.findViewById(R.id.religion_container);
        dobText = view.findViewById(R.id.date_of_bith);
        countryText = view.findViewById(R.id.contry_text);
        stateText = view.findViewById(R.id.state_edit);
        lgaText = view.findViewById(R.id.lga_edit);
        religionText = view.findViewById(R.id.religion_edit);
        classInformationContainer = view.findViewById(R.id.class_information_container);
        divisionContainer = view.findViewById(R.id.division_container);
        departamentContainer = view.findViewById(R.id.departament_container);
        sessionContainer = view.findViewById(R.id.session_container);
        sportTeamContainer = view.findViewById(R.id.sport_team_container);
        schoolClubContainer = view.findViewById(R.id.school_club_container);
        schoolTypeContainer = view.findViewById(R.id.school_type_container);
        classInformationEdit = view.findViewById(R.id.class_information_edit);
        divisionEdit = view.findViewById(R.id.division_edit);
        linear_father = view.findViewById(R.id.linear_father);
        linear_mother = view.findViewById(R.id.linear_mother);
        departamentEdit = view.findViewById(R.id.department_edit);
        sessionEdit = view.findViewById(R.id.session_edit);
        sportTeamEdit = view.findViewById(R.id.sport_team_edit);
        schoolClubEdit = view.findViewById(R.id.school_club_edit);
        schoolTypeEdit = view.findViewById(R.id.school_type_edit);
        bg_text = view.findViewById(R.id.bg_text);
        text_parent_father = view.findViewById(R.id.text_parent_father);
        term1 =  view.findViewById(R.id.term1);
        term2 =  view.findViewById(R.id.term2);
        term3 =  view.findViewById(R.id.term3);


        whoContainer = view.findViewById(R.id.who_container);
        relationshipContainer = view.findViewById(R.id.relationship_container);
        mContainer = view.findViewById(R.id.m_container);
        fContainer = view.findViewById(R.id.f_container);
        gContainer = view.findViewById(R.id.g_container);
        CheckBox motherCheck = view.findViewById(R.id.checkBox);
        CheckBox fatherCheck = view.findViewById(R.id.checkBox2);
        CheckBox guardianCheck = view.findViewById(R.id.checkBox3);
        firstNamemother = view.findViewById(R.id.first_name_m);
        midleNamemother = view.findViewById(R.id.midle_name_m);
        lastNamemother = view.findViewById(R.id.last_name_m);
        emailAddressmother = view.findViewById(R.id.email_address_m);
        homeAddressmother = view.findViewById(R.id.home_address_m);
        phoneAddressmother = view.findViewById(R.id.phone_address_m);
        firstNamefather = view.findViewById(R.id.first_namef);
        midleNamefather = view.findViewById(R.id.midle_namef);
        lastNamefather = view.findViewById(R.id.last_namef);
        emailAddressfather = view.findViewById(R.id.email_addressf);
        homeAddressfather = view.findViewById(R.id.home_addressf);
        phoneAddressfather = view.findViewById(R.id.phone_addressf);
        firstNameguardian = view.findViewById(R.id.first_nameg);
        midleNameguardian = view.findViewById(R.id.midle_nameg);
        lastNameguardian = view.findViewById(R.id.last_nameg);
        emailAddressguardian = view.findViewById(R.id.email_addressg);
        homeAddressguardian = view.findViewById(R.id.home_addressg);
        phoneAddressguardian = view.findViewById(R.id.phone_addressg);
        relationShipg = view.findViewById(R.id.relation_guardian);
        whoText = view.findViewById(R.id.who_text);

        // imageView34 is the student's picture. imageView_parent is the top parent picture (father
        // or guardian) and imageView_parentboth the second one, where the mother's photo goes.
        profileImageView = view.findViewById(R.id.imageView34);
        imageView_parent = view.findViewById(R.id.imageView_parent);
        imageView_parentboth = view.findViewById(R.id.imageView_parentboth);

        // Cleared here as well as in onResume, which runs after onCreateView; either way the done
        // button starts from an empty term list.
        if (RegistrationStudentActivity.registrationStudentModel.terms.size() > 0)
            RegistrationStudentActivity.registrationStudentModel.terms.clear();
        // fatherSpinnerItemSelect has an empty body, and the listeners the other two install are
        // replaced further down, where onCreateView sets new ones on the same spinners. The
        // listeners set below are the ones in effect.
        fatherSpinnerItemSelect();
        motherSpinnerItemSelect();
        guardianSpinnerItemSelect();



        // The class, division, department and session pickers need schoolRelatedResponse, which
        // comes from the onResume request; before it arrives a toast appears instead.
        classInformationContainer.setOnClickListener(v -> {

            if (schoolRelatedResponse != null) {
                showClass(classInformationContainer, schoolRelatedResponse.classes,
                        // the register_fragment listener also sets the id that the validators need
                        new ClassItemClickListener(this, schoolRelatedResponse.classes)
                );

            } else {
                Toast.makeText(getActivity(), "No available classes", Toast.LENGTH_LONG).show();
            }
        });
        // The blood groups are a fixed list, yet this picker still waits for schoolRelatedResponse
        // like the others.
        bloodgroup_container.setOnClickListener(v -> {

            if (schoolRelatedResponse != null) {
                showBloodGroup(
                        new EmptyItemClickListener(this)
                );

            } else {
                Toast.makeText(getActivity(), "No available Blood Group", Toast.LENGTH_LONG).show();
            }
        });

        divisionContainer.setOnClickListener(v -> {

            if (schoolRelatedResponse != null) {
                showClass(divisionContainer, schoolRelatedResponse.division,
                        // the register_fragment listener also sets the id that the validators need
                        new DivisionItemClickListener(this, schoolRelatedResponse.division)
                );

            } else {
                Toast.makeText(getActivity(), "No available divisions", Toast.LENGTH_LONG).show();
            }
        });

        departamentContainer.setOnClickListener(v -> {

            if (schoolRelatedResponse != null) {
                showClass(departamentContainer, schoolRelatedResponse.departments,
                        // the register_fragment listener also sets the id that the validators need
                        new DepartmentItemClickListener(this, schoolRelatedResponse.departments)
                );

            } else {
                Toast.makeText(getActivity(), "No available departments", Toast.LENGTH_LONG).show();
            }
        });

        // Sessions need a non-null, non-empty list. Constants.SESSIONLISTREG is filled here only
        // when it is empty, while prefillSessionDataIfExist overwrites it on every OK answer.
        sessionContainer.setOnClickListener(v -> {

            if (schoolRelatedResponse != null &&
                    schoolRelatedResponse.sessions != null && !schoolRelatedResponse.sessions.isEmpty()) {
                final List<SchoolRelatedResponse.EntClass> sessions = schoolRelatedResponse.sessions;
                if (Constants.SESSIONLISTREG.size() == 0)
                    Constants.SESSIONLISTREG = sessions;
                showClass(sessionContainer, sessions,
                        // the register_fragment listener also sets sessionId and reloads the terms of the session
                        new SessionItemClickListener(this, sessions)
                );

            } else {
                Toast.makeText(getActivity(), "No available sessions", Toast.LENGTH_LONG).show();
            }
        });

        // With no school lists yet, the sport team and club containers do nothing on tap, without
        // the toast the other pickers show.
        sportTeamContainer.setOnClickListener(v -> {

            if (schoolRelatedResponse != null) {
                showClass(sportTeamContainer, schoolRelatedResponse.teams,
                        // the register_fragment listener also sets the id that the validators need
                        new SportTeamItemClickListener(this, schoolRelatedResponse.teams)
                );

            }
        });

        schoolClubContainer.setOnClickListener(v -> {

            if (schoolRelatedResponse != null) {
                showClass(schoolClubContainer, schoolRelatedResponse.clubs,
                        // the register_fragment listener also sets the id that the validators need
                        new SchoolClubItemClickListener(this, schoolRelatedResponse.clubs)
                );

            }
        });

        schoolTypeContainer.setOnClickListener(v -> {
            if (schoolRelatedResponse != null) {
                showSchoolType();
            } else {
                Toast.makeText(getActivity(), "No available school types", Toast.LENGTH_LONG).show();
            }
        });

        // Read once while the view is built. When active is true these four pickers are hidden and
        // the done button skips their checks. When it is false they show and must be filled.
        if (RegistrationStudentActivity.active){
            schoolClubContainer.setVisibility(View.GONE);
            departamentContainer.setVisibility(View.GONE);
            sportTeamContainer.setVisibility(View.GONE);
            divisionContainer.setVisibility(View.GONE);

        }else {
            schoolClubContainer.setVisibility(View.VISIBLE);
            departamentContainer.setVisibility(View.VISIBLE);
            sportTeamContainer.setVisibility(View.VISIBLE);
            divisionContainer.setVisibility(View.VISIBLE);

        }

        // Restoring runs before the placeholders are added below. When stayWith is set, it goes
        // through prefillForm into showFormBaseOnWhoSelection, which installs its own adapters.
        // adapterf, adapterM and adapterG replace those right after, together with the listeners.
        setDataIfExists();
        // The placeholder is inserted at index 0 rather than appended, once, as the list outlives
        // the view. It stays first even if the existing-father response has already added
        // entries. Every spinner position p > 0 therefore maps to fahterModel.getData().get(p - 1).
        if (!existingFatherList.contains("Select Existing Father"))
        existingFatherList.add(0,"Select Existing Father");
        // Uses the application context and wraps existingFatherList itself, so the placeholder and
        // any later entries from getExistingFather are in the one list.
        adapterf = new ArrayAdapter<String>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingFatherList);
        fatherListSpinner.setAdapter(adapterf);
        fatherListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 is the "Select Existing ..." placeholder. After a father picked from
                // the list it empties the father fields and the picture and clears parent_id, so
                // a new father is typed in by hand. A father typed by hand (no parent_id) stays:
                // the placeholder is also selected when the view is made again.
                if (position==0){
                    if (RegistrationStudentActivity.registrationStudentModel.parent_id == null) return;

                    firstNamefather.setText("");
                    lastNamefather.setText("");
                    midleNamefather.setText("");
                    emailAddressfather.setText("");
                    homeAddressfather.setText("");
                    phoneAddressfather.setText("");
                    imageView_parent.setImageResource(R.drawable.avatar_default);
                    RegistrationStudentActivity.registrationStudentModel.parent_id = null;


                }
                else {
                    // Null name parts become empty strings for the label: last "L", first "F" and
                    // a null middle give "L F " with a trailing space.
                    String lastname = fahterModel.getData().get(position-1).lastName != null ? fahterModel.getData().get(position-1).lastName : "" ;
                    String firstname = fahterModel.getData().get(position-1).firstName != null ? fahterModel.getData().get(position-1).firstName : "" ;
                    String otherName = fahterModel.getData().get(position-1).middleName != null ? fahterModel.getData().get(position-1).middleName : "" ;
                    ((TextView) view).setText(lastname + " " + firstname + " "+ otherName);
                    // parent_id is one model field shared by all three existing-parent spinners.
                    // The last pick on any spinner wins, and a later placeholder choice on any
                    // spinner clears it.
                    RegistrationStudentActivity.registrationStudentModel.parent_id = fahterModel.getData().get(position-1).id;
                    firstNamefather.setText(fahterModel.getData().get(position-1).firstName);
                    lastNamefather.setText(fahterModel.getData().get(position-1).lastName);
                    midleNamefather.setText(fahterModel.getData().get(position-1).middleName);
                    emailAddressfather.setText(fahterModel.getData().get(position-1).email);
                    homeAddressfather.setText(fahterModel.getData().get(position-1).address);
                    phoneAddressfather.setText(fahterModel.getData().get(position-1).phone);
                    // Only a non-null avatar is stored and loaded; with a null avatar the previous
                    // picture stays. doApiCall later assigns father_avatar again from
                    // base64father.
                    if (fahterModel.getData().get(position-1).avatar != null){
                        RegistrationStudentActivity.registrationStudentModel.father_avatar = fahterModel.getData().get(position-1).avatar;
                        Glide.with(requireActivity()).load(fahterModel.getData().get(position-1).avatar)
                                .centerCrop()
                                .placeholder(R.drawable.id_card)
                                .into(imageView_parent);
                    }

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (!existingMotherList.contains("Select Existing Mother"))
        existingMotherList.add(0,"Select Existing Mother");
        adapterM = new ArrayAdapter<String>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingMotherList);
        motherListSpinner.setAdapter(adapterM);
        motherListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Same placeholder rule as the father's spinner, guarded by the shared parent_id.
                // It resets both pictures, the top one included, and leaves base64father and
                // base64mother as they were.
                if (position==0){
                    // if select default click, after a mother picked from the list
                    if (RegistrationStudentActivity.registrationStudentModel.parent_id == null) return;
                    firstNamemother.setText("");
                    lastNamemother.setText("");
                    midleNamemother.setText("");
                    emailAddressmother.setText("");
                    homeAddressmother.setText("");
                    phoneAddressmother.setText("");

                    imageView_parent.setImageResource(R.drawable.avatar_default);
                    imageView_parentboth.setImageResource(R.drawable.avatar_default);
                    RegistrationStudentActivity.registrationStudentModel.parent_id = null;




                }else {
                    String lastname = motherModel.getData().get(position-1).lastName != null ? motherModel.getData().get(position-1).lastName : "" ;
                    String firstName = motherModel.getData().get(position-1).firstName != null ? motherModel.getData().get(position-1).firstName : "" ;
                    String otherName = motherModel.getData().get(position-1).middleName != null ? motherModel.getData().get(position-1).middleName : "" ;
                    ((TextView) view).setText(lastname + " " + firstName + " "+otherName);
                    RegistrationStudentActivity.registrationStudentModel.parent_id = motherModel.getData().get(position-1).id;
                    firstNamemother.setText(motherModel.getData().get(position-1).firstName);
                    lastNamemother.setText(motherModel.getData().get(position-1).lastName);
                    midleNamemother.setText(motherModel.getData().get(position-1).middleName);
                    emailAddressmother.setText(motherModel.getData().get(position-1).email);
                    homeAddressmother.setText(motherModel.getData().get(position-1).address);
                    phoneAddressmother.setText(motherModel.getData().get(position-1).phone);
                    if (motherModel.getData().get(position-1).avatar != null){
                        // In the both form (parent_position 2) the mother's picture is the second
                        // image; in every other form it goes to the top image.
                        if (parent_position ==2){
                            Log.e("BothImage",motherModel.getData().get(position-1).toString());

                            Glide.with(requireActivity()).load(motherModel.getData().get(position-1).avatar)
                                    .centerCrop()
                                    .placeholder(R.drawable.id_card)
                                    .into(imageView_parentboth);

                        }else {
                            Log.e("singleImage",motherModel.getData().get(position-1).toString());

                            Glide.with(requireActivity()).load(motherModel.getData().get(position-1).avatar)
                                    .centerCrop()
                                    .placeholder(R.drawable.id_card)
                                    .into(imageView_parent);
                        }




                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same placeholder rule as for fathers. getExistingGuardian clears only the entries after
        // index 0, so this placeholder survives each refreshed answer.
        if (!existingGuardianList.contains("Select Existing Guardian"))
        existingGuardianList.add(0,"Select Existing Guardian");
        adapterG = new ArrayAdapter<String>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingGuardianList);
        guardianListSpinner.setAdapter(adapterG);
        guardianListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if (position==0){
                    // after a guardian picked from the list
                    if (RegistrationStudentActivity.registrationStudentModel.parent_id == null) return;

                    firstNameguardian.setText("");
                    lastNameguardian.setText("");
                    midleNameguardian.setText("");
                    emailAddressguardian.setText("");
                    homeAddressguardian.setText("");
                    phoneAddressguardian.setText("");
                    // The guardian's picture shares the top image with the father's, which is why
                    // the top image is reset here.
                    imageView_parent.setImageResource(R.drawable.avatar_default);
                    RegistrationStudentActivity.registrationStudentModel.parent_id = null;


                }
                else {
                    String lastname = guardianModel.getData().get(position-1).lastName != null ? guardianModel.getData().get(position-1).lastName : "" ;
                    String firstName = guardianModel.getData().get(position-1).firstName != null ? guardianModel.getData().get(position-1).firstName : "" ;
                    String otherName = guardianModel.getData().get(position-1).middleName != null ? guardianModel.getData().get(position-1).middleName : "" ;
                    ((TextView) view).setText(lastname + " " + firstName + " "+otherName);
                    RegistrationStudentActivity.registrationStudentModel.parent_id = guardianModel.getData().get(position-1).id;
                    firstNameguardian.setText(guardianModel.getData().get(position-1).firstName);
                    lastNameguardian.setText(guardianModel.getData().get(position-1).lastName);
                    midleNameguardian.setText(guardianModel.getData().get(position-1).middleName);
                    emailAddressguardian.setText(guardianModel.getData().get(position-1).email);
                    homeAddressguardian.setText(guardianModel.getData().get(position-1).address);
                    phoneAddressguardian.setText(guardianModel.getData().get(position-1).phone);
                    // The guardian's avatar is only shown. Unlike the father's, it is not copied
                    // into the model.
                    if (guardianModel.getData().get(position-1).avatar != null){
                        Glide.with(requireActivity()).load(guardianModel.getData().get(position-1).avatar)
                                .centerCrop()
                                .placeholder(R.drawable.id_card)
                                .into(imageView_parent);
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Installed after setDataIfExists has run, so a gender button checked during restore does
        // not write back into the model through this listener.
        showGender(view);

        // The upper limit is computed at each tap. c is today minus one day, so yesterday is the
        // latest date that can be picked. The picker opens on myCalendar, which holds now or the
        // last confirmed date.
        dobText.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), dateSetListener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            dpd.getDatePicker().setMaxDate(c.getTimeInMillis());

            dpd.show();
        });

        // Opens the fixed three-item religion list; no data needs to load first.
        religionContainer.setOnClickListener(v -> {
            showReligion();
        });

        backBtn.setOnClickListener(v -> {

            requireActivity().onBackPressed();
        });

        // The countries come with registrationData; until they have, there is nothing to list.
        countryContainer.setOnClickListener(v -> {
            if (registerData != null) {
                showCountry();
            } else {
                Toast.makeText(getActivity(), "No available countries", Toast.LENGTH_LONG).show();
            }
        });

        // showState itself refuses until a country id is set and shows "Pick Country".
        stateContainer.setOnClickListener(v -> showState());

        // The LGA list comes from pickedState.lga, the state chosen in showState or restored from
        // selectedState. The stateId check is what decides whether a state counts as picked.
        lgaContainer.setOnClickListener(v -> {
            if (RegistrationStudentActivity.registrationStudentModel.stateId != null) {

                InputMethodManager imm =
                        (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                View focusedView = requireActivity().getCurrentFocus();
                if (null != focusedView)
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                // inflate the layout of the popup window
                LayoutInflater layoutInflater = (LayoutInflater) requireActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.custom_popup, null);

                // create the popup window
                int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                boolean focusable = true; // lets taps outside the popup also dismiss it
                final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
                popupWindow.setFocusable(true);

                RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setHasFixedSize(true);
                final LgaCustomAdapter mAdapter = new LgaCustomAdapter(getActivity(), pickedState.lga);
                recyclerView.setAdapter(mAdapter);
                recyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(getActivity(), recyclerView, new LgaItemClickListener(this, mAdapter, popupWindow))
                );
                popupWindow.showAsDropDown(lgaContainer);
            } else
                Toast.makeText(requireActivity().getApplicationContext(), "Pick State", Toast.LENGTH_SHORT).show();
        });


        // Hints are set in code and replace whatever hint the layout gives the three parent email
        // fields.
        emailAddressmother.setHint("Email Address");
        emailAddressfather.setHint("Email Address");
        emailAddressguardian.setHint("Email Address");
        // Only checking the box copies; unchecking leaves the copied address in place. The copy is
        // the student's address at that moment, not a live link. parentInfo later overwrites
        // motherAddress in the model from this field.
        motherCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // copy the student's home address
            if (isChecked) {
                RegistrationStudentActivity.registrationStudentModel.motherAddress = homeAddress.getText().toString();
                if(homeAddressmother.getError() != null){
                    homeAddressmother.setError(null);
                }
                homeAddressmother.setText(homeAddress.getText().toString());

            }


        });



        // Same copy as the mother's box, into the father's field and fatherAddress.
        fatherCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // copy the student's home address
            if (isChecked) {
                RegistrationStudentActivity.registrationStudentModel.fatherAddress = homeAddress.getText().toString();
                if(homeAddressfather.getError() != null){
                    homeAddressfather.setError(null);
                }
                homeAddressfather.setText(homeAddress.getText().toString());

            }


        });


        // Same copy again, into the guardian's field and guardianAddress.
        guardianCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // copy the student's home address
            if (isChecked) {
                RegistrationStudentActivity.registrationStudentModel.guardianAddress = homeAddress.getText().toString();
                if(homeAddressguardian.getError() != null){
                    homeAddressguardian.setError(null);
                }
                homeAddressguardian.setText(homeAddress.getText().toString());

            }


        });

        // showWho sets whoPosition and shows the chosen parent form.
        whoContainer.setOnClickListener(v -> {
            showWho();
        });

        // Relationship choices for the guardian form. The keyboard is hidden first so it does not
        // cover the popup.
        relationshipContainer.setOnClickListener(v -> {



            InputMethodManager imm =
                    (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusedView = requireActivity().getCurrentFocus();
            if (null != focusedView)
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

            // inflate the layout of the popup window
            LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.custom_relation_popup, null);

            // create the popup window
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            boolean focusable = true; // lets taps outside the popup also dismiss it
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
            popupWindow.setFocusable(true);
            // show the popup window
            popupWindow.showAtLocation(relationShipg, Gravity.TOP, width, height);

            RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            // Thirteen fixed relation labels. RelationItemClickListener gets this same list, so a
            // tapped position indexes into it.
            final List<String> relations = Arrays.asList("Aunty",
                    "Uncle", "Wife", "Husband", "Brother", "Sister", "Father", "Mother", "Son", "Daughter", "In-Law", "Relative", "Friend");
            final StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), relations);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), recyclerView, new RelationItemClickListener(this, relations, popupWindow))
            );
            popupWindow.showAsDropDown(relationshipContainer);
        });

        // Runs again after setDataIfExists, which already calls prefillForm when stayWith is set;
        // with no stayWith it does nothing. A second run resets the parent pictures to the
        // default, which is why setPhotoIfExist comes after it.
        prefillForm();

        // Puts back camera photos saved as DEFAULT Base64 strings in the model.
        setPhotoIfExist();

        // Slot 0 sends the next photo to the student's picture.
        profileImageView.setOnClickListener(v -> {

            photoSlot = 0;
            showProfilePicSelectionOptionDialog();


        });

        // The parent picture waits until a parent form is chosen. In the guardian form
        // parent_position is 3, so photoSlot becomes 4. In the father or both form it becomes 1,
        // the father's picture.
        imageView_parent.setOnClickListener(v -> {

            if (parent_position== -1){
                Toast.makeText(requireActivity().getApplicationContext(), "Please select parent", Toast.LENGTH_SHORT).show();

            }else {
                showProfilePicSelectionOptionDialog();
                // These are set after the dialog call. builder.show() does not block, so photoSlot and
                // bothFormSlot are already in place when onActivityResult reads them after the user
                // picks a source. The top image is the guardian's in the guardian form (photoSlot 4)
                // and the father's otherwise.
                bothFormSlot =1;
                photoSlot = parent_position == 3 ? 4 : 1;
            }

        });

        // Not gated on parent_position. Slot 3 with bothFormSlot 2 fills the mother's picture, the
        // same target as slot 2, so this image serves both the mother form and the both form.
        imageView_parentboth.setOnClickListener(v -> {

            showProfilePicSelectionOptionDialog();


            bothFormSlot =2;
            photoSlot = 3;




        });

        // Runs after setPhotoIfExist. When base64 is empty, as it is until a student photo is
        // picked in this instance, the default avatar is what shows.
        showSelectedProfileImage();

        // Checks run in a fixed order and stop at the first failure with one toast. Apart from the
        // terms, nothing is copied into the model until every student check passes.
        btnDone.setOnClickListener(v -> {

            //collect the checked terms
            if (RegistrationStudentActivity.registrationStudentModel.terms.size() > 0)
                RegistrationStudentActivity.registrationStudentModel.terms.clear();

            // termResponse indexes 0, 1 and 2 match term1, term2 and term3, as filled by getTerms.
            // Terms are rebuilt from the boxes on every tap so a second tap does not add them
            // twice. This must run before the noTermChecked() check below.
            if (term1.isChecked())
                RegistrationStudentActivity.registrationStudentModel.terms.add(termResponse.get(0));
            if (term2.isChecked())
                RegistrationStudentActivity.registrationStudentModel.terms.add(termResponse.get(1));
            if (term3.isChecked())
                RegistrationStudentActivity.registrationStudentModel.terms.add(termResponse.get(2));

            // The error text set here replaces the one validateFirstName has just put on the same
            // field.
            if (!validateFirstName()) {
                firstName.setError("Please enter first name");
                Toast.makeText(getActivity(), "Please enter first name", Toast.LENGTH_SHORT).show();

            } else if (!validateLastName()) {
                lastName.setError("Please enter last name");

                Toast.makeText(getActivity(), "Please enter last name", Toast.LENGTH_SHORT).show();

            } else if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.gender)) {
                // gender is written by showGender's listener or restored from the model, and it
                // holds the radio button's label text.
                Toast.makeText(getActivity(), "Please select gender", Toast.LENGTH_SHORT).show();
            } else if(!datePicked){
                Toast.makeText(getActivity(), "Please select date of birth", Toast.LENGTH_SHORT).show();
            } else if (!validateHomeAddress()) {
                homeAddress.setError("Please enter home address");
                Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
            } else if(!validatelgastate()){
                Toast.makeText(getActivity(), "Please select country", Toast.LENGTH_SHORT).show();
            } else if(TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.religion)){
                Toast.makeText(getActivity(), "Please select religion", Toast.LENGTH_SHORT).show();
            }


            else if(noTermChecked()){
                // noTermChecked reads the list rebuilt above, so with no box checked this fails
                // even if terms were chosen on an earlier tap.
                Toast.makeText(getActivity(), "Please select Terms", Toast.LENGTH_SHORT).show();
            }

            else if(TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.blood_group)){
                // blood_group is set by showBloodGroup or is already present in the model.
                Toast.makeText(getActivity(), "Please select Blood Group", Toast.LENGTH_SHORT).show();
            }
            else if (!validateNIN()) {
                // NIN and phone are optional: an empty field passes, otherwise the length must
                // fit.
                Toast.makeText(requireActivity().getApplicationContext(), "Enter correct NIN number!", Toast.LENGTH_SHORT).show();
            }
            else if (!validatePhonenumber()) {
                Toast.makeText(requireActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
            }

            else {
                // Middle name and email fall back to empty strings; first and last name have
                // already been checked as non-empty.
                RegistrationStudentActivity.registrationStudentModel.firstName = firstName.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.middleName = midleName.getText() != null ?
                        midleName.getText().toString() : "";
                RegistrationStudentActivity.registrationStudentModel.lastName = lastName.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.email =
                        emailAddress.getText() != null ? emailAddress.getText().toString() : "";
                RegistrationStudentActivity.registrationStudentModel.phoneNo = phoneAddress.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.address = homeAddress.getText().toString();
                // nin is copied even when empty, since an empty NIN passes validateNIN.
                RegistrationStudentActivity.registrationStudentModel.nin = ninText.getText().toString();
                // With active true only class, school type and session are needed. Otherwise
                // department, club, division and team follow in that order, matching the pickers
                // shown.
                if (RegistrationStudentActivity.active) {
                    if (!validateClassInfo()) {
                        Toast.makeText(getActivity(), "choose class info", Toast.LENGTH_SHORT).show();
                    } else if (!validateSchoolTypeInfo()) {
                        Toast.makeText(getActivity(), "choose school type", Toast.LENGTH_SHORT).show();
                    } else if (!validateSessionInfo()) {
                        Toast.makeText(getActivity(), "Please select session", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // parentInfo runs the parent checks and calls doApiCall when they pass.
                        parentInfo();
                    }
                } else {
                    if (!validateClassInfo()) {
                        Toast.makeText(getActivity(), "choose class info", Toast.LENGTH_SHORT).show();
                    } else if (!validateSchoolTypeInfo()) {
                        Toast.makeText(getActivity(), "choose school type", Toast.LENGTH_SHORT).show();
                    } else if (!validateSessionInfo()) {
                        Toast.makeText(getActivity(), "Please select session", Toast.LENGTH_SHORT).show();
                    }
                    else if (!validateDepartmentInfo()) {
                        Toast.makeText(getActivity(), "choose department", Toast.LENGTH_SHORT).show();
                    } else if (!validateClubInfo()) {
                        Toast.makeText(getActivity(), "choose school club", Toast.LENGTH_SHORT).show();
                    } else if (!validateDivisionInfo()) {
                        Toast.makeText(getActivity(), "choose divison/arm", Toast.LENGTH_SHORT).show();
                    } else if (!validateTeamInfo()) {
                        Toast.makeText(getActivity(), "choose support team", Toast.LENGTH_SHORT).show();
                    } else {
                        parentInfo();
                    }
                }

            }


        });

        return view;
    }

    /**
     * True when the term list rebuilt by the done button is empty.
     */
    private boolean noTermChecked() {
        return RegistrationStudentActivity.registrationStudentModel.terms.size() == 0;
    }

    /**
     * Fetches the terms of sessionid, so prefillSessionDataIfExist must set sessionid first. At
     * most three terms are shown: items 0, 1 and 2 fill term1, term2 and term3. Further items stay
     * in termResponse with no checkbox. An empty list leaves termResponse and the boxes unchanged.
     * A null body, as Retrofit gives for non-2xx responses, leaves them unchanged too.
     */
    final void getTerms(){

        // Sends sessionid as a string; no progress dialog is shown for this request.
        APIClient.getClient().create(ApiInterface.class).getTermsList(Constants.getHeaders(),String.valueOf(sessionid))
                .enqueue(new Callback<com.cyvaren.app.server.model.response.Response>() {
                    @Override
                    public void onResponse(Call<com.cyvaren.app.server.model.response.Response> call, Response<com.cyvaren.app.server.model.response.Response> response) {

                        // termResponse is assigned the same list on every pass. Boxes beyond the
                        // list size keep whatever visibility and text they had, and checked states
                        // are not reset.
                        for (int i = 0; response.body() != null && i < response.body().getData().size(); i++) {
                            termResponse = response.body().getData();
                            if (i==0){
                                term1.setVisibility(View.VISIBLE);
                                term1.setText(response.body().getData().get(i).getValue());
                                // setId replaces the layout id with the term's id, so R.id.term1
                                // no longer finds the box; the field still holds it.
                                term1.setId(response.body().getData().get(i).getId());
                            }
                            else if (i==1){
                                term2.setVisibility(View.VISIBLE);
                                term2.setText(response.body().getData().get(i).getValue());
                                term2.setId(response.body().getData().get(i).getId());
                            }
                            else if (i==2){
                                term3.setVisibility(View.VISIBLE);
                                term3.setText(response.body().getData().get(i).getValue());
                                term3.setId(response.body().getData().get(i).getId());
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<com.cyvaren.app.server.model.response.Response> call, Throwable t) {

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void parentInfo(){
        // whoPosition follows the order of the "who" list: -1 nothing chosen, 0 father, 1 mother, 2
        // both, 3 guardian. Each case copies the form into the model first, then checks fields in
        // order and stops at the first failure. Case 2 checks every father field before any mother
        // field.
        switch (whoPosition) {
            case -1:
                Toast.makeText(getActivity(), "please select parent info", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                // Each case copies every field of its form before checking, so the model holds
                // what was typed even when a check fails.
                RegistrationStudentActivity.registrationStudentModel.fatherFirstName = firstNamefather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherMiddleName = midleNamefather.getText() != null ?
                        midleNamefather.getText().toString() : "" ;
                RegistrationStudentActivity.registrationStudentModel.fatherLastName = lastNamefather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherEmail = emailAddressfather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherAddress = homeAddressfather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo = phoneAddressfather.getText().toString();

                // Compared with equals("") and no trim, so a name made only of spaces passes.
                if (RegistrationStudentActivity.registrationStudentModel.fatherFirstName.equals("")) {
                    firstNamefather.setError("Please enter first name");

                    Toast.makeText(getActivity(), "Please enter first name", Toast.LENGTH_SHORT).show();
                } else if (RegistrationStudentActivity.registrationStudentModel.fatherLastName.equals("")) {
                    lastNamefather.setError("Please enter last name");

                    Toast.makeText(getActivity(), "Please enter last name", Toast.LENGTH_SHORT).show();

                } else if (!validateEmailforfather()) {
                    // When active is false this branch shows no toast, but validateEmailforfather
                    // has already set its own error on the field, and doApiCall is not reached.
                    // When active is true a plainer error replaces it.
                    if (RegistrationStudentActivity.active) {
                        emailAddressfather.setError("Please enter father's email");

                        Toast.makeText(getActivity(), "Please enter father's email", Toast.LENGTH_SHORT).show();

                    }
                }  else if (RegistrationStudentActivity.registrationStudentModel.fatherAddress.equals("")) {
                    homeAddressfather.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                } else if (!validateFatherNumber()) {
                    phoneAddressfather.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();

                }
                else {

                    doApiCall();

                }

                break;
            case 1:
                RegistrationStudentActivity.registrationStudentModel.motherFirstName = firstNamemother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherMiddleName = midleNamemother.getText() != null ?
                        midleNamemother.getText().toString() : "";
                RegistrationStudentActivity.registrationStudentModel.motherLastName = lastNamemother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherEmail = emailAddressmother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherAddress = homeAddressmother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherPhoneNo = phoneAddressmother.getText().toString();


                if (RegistrationStudentActivity.registrationStudentModel.motherFirstName.equals("")) {
                    firstNamemother.setError("Please enter first name");

                    Toast.makeText(getActivity(), "Please enter first name", Toast.LENGTH_SHORT).show();
                } else if (RegistrationStudentActivity.registrationStudentModel.motherLastName.equals("")) {
                    lastNamemother.setError("Please enter last name");

                    Toast.makeText(getActivity(), "Please enter last name", Toast.LENGTH_SHORT).show();

                } else if (!validateEmailformother()) {
                    if (RegistrationStudentActivity.active) {
                        emailAddressmother.setError("Please enter mother's email");
                        Toast.makeText(getActivity(), "Please enter mother's email", Toast.LENGTH_SHORT).show();
                    }
                }  else if (RegistrationStudentActivity.registrationStudentModel.motherAddress.equals("")) {
                    homeAddressmother.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                } else if (!validateMotherNumber()) {
                    phoneAddressmother.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();

                }
                else {

                    doApiCall();

                }

                break;
            case 2:
                RegistrationStudentActivity.registrationStudentModel.motherFirstName = firstNamemother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherMiddleName = midleNamemother.getText() != null ?
                        midleNamemother.getText().toString() : "";
                RegistrationStudentActivity.registrationStudentModel.motherLastName = lastNamemother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherEmail = emailAddressmother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherAddress = homeAddressmother.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.motherPhoneNo = phoneAddressmother.getText().toString();

                RegistrationStudentActivity.registrationStudentModel.fatherFirstName = firstNamefather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherMiddleName = midleNamefather.getText() != null ?
                        midleNamefather.getText().toString() : "";
                RegistrationStudentActivity.registrationStudentModel.fatherLastName = lastNamefather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherEmail = emailAddressfather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherAddress = homeAddressfather.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo = phoneAddressfather.getText().toString();

                if (RegistrationStudentActivity.registrationStudentModel.fatherFirstName.equals("")) {
                    firstNamefather.setError("Please enter first name");

                    Toast.makeText(getActivity(), "Please enter first name", Toast.LENGTH_SHORT).show();
                } else if (RegistrationStudentActivity.registrationStudentModel.fatherLastName.equals("")) {
                    lastNamefather.setError("Please enter last name");

                    Toast.makeText(getActivity(), "Please enter last name", Toast.LENGTH_SHORT).show();

                 } else if (!validateEmailforfather()) {
                    if (RegistrationStudentActivity.active) {
                        emailAddressfather.setError("Please enter father's email");

                        Toast.makeText(getActivity(), "Please enter father's email", Toast.LENGTH_SHORT).show();

                    }
                }  else if (RegistrationStudentActivity.registrationStudentModel.fatherAddress.equals("")) {
                    homeAddressfather.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                }  else if (!validateFatherNumber()) {
                    phoneAddressfather.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();

                }
                else if (RegistrationStudentActivity.registrationStudentModel.motherFirstName.equals("")) {
                    firstNamemother.setError("Please enter first name");

                    Toast.makeText(getActivity(), "Please enter first name", Toast.LENGTH_SHORT).show();
                } else if (RegistrationStudentActivity.registrationStudentModel.motherLastName.equals("")) {
                    lastNamemother.setError("Please enter last name");

                    Toast.makeText(getActivity(), "Please enter last name", Toast.LENGTH_SHORT).show();

                } else if (!validateEmailformother()) {
                    if (RegistrationStudentActivity.active) {
                        emailAddressmother.setError("Please enter mother's email");
                        Toast.makeText(getActivity(), "Please enter mother's email", Toast.LENGTH_SHORT).show();
                    }
                }  else if (RegistrationStudentActivity.registrationStudentModel.motherAddress.equals("")) {
                    homeAddressmother.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                } else if (!validateMotherNumber()) {
                    phoneAddressmother.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();

                }
                else {

                    doApiCall();

                }

                break;
            case 3:
                // The guardian form also copies the relation label, read from the relationship
                // text view.
                RegistrationStudentActivity.registrationStudentModel.guardianFirstName = firstNameguardian.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.guardianMiddleName = midleNameguardian.getText() != null ?
                        midleNameguardian.getText().toString() : "";
                RegistrationStudentActivity.registrationStudentModel.guardianLastName = lastNameguardian.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.guardianEmail = emailAddressguardian.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.guardianAddress = homeAddressguardian.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo = phoneAddressguardian.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.guardianRelation = relationShipg.getText().toString();

                if (RegistrationStudentActivity.registrationStudentModel.guardianFirstName.equals("")) {
                    firstNameguardian.setError("Please enter first name");

                    Toast.makeText(getActivity(), "Please enter first name", Toast.LENGTH_SHORT).show();
                } else if (RegistrationStudentActivity.registrationStudentModel.guardianLastName.equals("")) {
                    lastNameguardian.setError("Please enter last name");

                    Toast.makeText(getActivity(), "Please enter last name", Toast.LENGTH_SHORT).show();

                } else if (!validateEmailForGuardian()) {
                    if (RegistrationStudentActivity.active) {
                        emailAddressguardian.setError("Please enter guardian's email");

                        Toast.makeText(getActivity(), "Please enter guardian's email", Toast.LENGTH_SHORT).show();

                    }
                }  else if (RegistrationStudentActivity.registrationStudentModel.guardianAddress.equals("")
                && TextUtils.isEmpty(homeAddressguardian.getText().toString())) {
                    // guardianAddress has just been copied from this same field, so both halves of
                    // the condition test the same text.
                    homeAddressguardian.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                } else if (!validateGaurdiannumber()) {
                    phoneAddressguardian.setError("enter valid phone number");

                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();

                } else if (RegistrationStudentActivity.registrationStudentModel.guardianRelation.equals("")) {

                    // An empty relation label stops submission with a toast but no field error.
                    Toast.makeText(getActivity(), "please select relation", Toast.LENGTH_SHORT).show();

                } else {


                    doApiCall();

                }
                break;
        }
    }

    /**
     * Fetches fee details for one id using the token headers. Only a body statusCode of 404 gets a
     * response here: a dialog that cannot be cancelled and offers the login screen.
     */
    public void getFeee(int id) {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getRegistrationFeeDetails(Constants.getHeaders(),
                RegistrationStudentActivity.registrationStudentModel.userName,"fee",String.valueOf(id))
                .enqueue(new Callback<GetRegistrationFee>() {
                    @Override
                    public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {

                        new ShowDialog(getActivity()).hide(true);

                        // This 404 is the statusCode inside the body, not the HTTP status. Other
                        // codes, and an HTTP error with no body, do nothing here.
                        if(response.body() != null && response.body().getStatusCode()==404){


                            // setCancelable(false) means Back and outside taps do not close it;
                            // only the two buttons do.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Registration Error")
                                    .setMessage(response.body().getMessage())
                                    .setCancelable(false)

                                    .setPositiveButton("Go to Login",  (dialog, which) -> {
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                        // from the login screen cannot return to this form.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("Cancel",(dialog, which) -> {

                                        dialog.dismiss();
                                    }).show();
                        }



                    }

                    @Override
                    public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Generic picker for any EntClass list. It hides the keyboard so the popup is not covered,
     * then shows the list under anchor. The caller's click handler runs before the popup is
     * dismissed. Positions index straight into entries, which the caller also reads.
     */
    private void showClass(View anchor, List<SchoolRelatedResponse.EntClass> entries,
                           final RecyclerItemClickListener.OnItemClickListener itemClickListener) {


        // Hiding the soft keyboard needs the focused view's window token; with nothing focused
        // there is nothing to hide.
        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = requireActivity().getCurrentFocus();
        if (null != focusedView)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        // Both sizes are WRAP_CONTENT, so the inflated list decides how big the popup is.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setHasFixedSize(true);
        final EnvClassesCustomAdapter mAdapter = new EnvClassesCustomAdapter(requireActivity(), entries);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(requireActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The caller's handler runs first, while the popup is still showing. Long
                        // clicks are passed on without closing it.
                        itemClickListener.onItemClick(view, position);
                        popupWindow.dismiss();
                    }
                    @Override
                    public void onLongItemClick(View view, int position) {
                        itemClickListener.onLongItemClick(view, position);
                    }
                })
        );
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Fixed list of eight groups. The label itself is stored. itemClickListener is told after the popup is
     * dismissed.
     */
    private void showBloodGroup(final RecyclerItemClickListener.OnItemClickListener itemClickListener) {


        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = requireActivity().getCurrentFocus();
        if (null != focusedView)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setHasFixedSize(true);
        // Eight fixed labels; the tapped label is both stored in the model and shown.
        final List<String> bloodGroup = Arrays.asList("A+",
                "A-", "B+", "B-", "AB+", "AB-", "O+", "O-");
        final StringCustomAdapter mAdapter = new StringCustomAdapter(requireActivity(), bloodGroup);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(requireActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        RegistrationStudentActivity.registrationStudentModel.blood_group = bloodGroup.get(position);

                        bg_text.setText(bloodGroup.get(position));
                        bg_text.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        bg_text.setTypeface(Typeface.DEFAULT_BOLD);
                        popupWindow.dismiss();
                        // Here the popup closes before the caller's listener runs, the reverse of
                        // the order in showClass.
                        itemClickListener.onItemClick(view, position);
                    }
                    @Override
                    public void onLongItemClick(View view, int position) {
                        itemClickListener.onLongItemClick(view, position);
                    }
                })
        );
        popupWindow.showAsDropDown(bloodgroup_container);
    }

    /**
     * Lists the school type names from schoolRelatedResponse.schoolTypes, which must be set; the
     * container checks it. The model stores the type's id while the label shows its name.
     */
    private void showSchoolType() {


        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = requireActivity().getCurrentFocus();
        if (null != focusedView)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setHasFixedSize(true);
        // options is built in the order of schoolTypes, so an index into one is an index into the
        // other.
        List<String> options = new ArrayList<>();
        for (SchoolRelatedResponse.EntClass entClass: schoolRelatedResponse.schoolTypes){
                options.add(entClass.name);
        }
        final StringCustomAdapter mAdapter = new StringCustomAdapter(requireActivity(), options);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(requireActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // The id is found from the tapped row's t1 text, not from position. With
                        // two types of the same name, indexOf returns the first, so picking the
                        // second stores the first one's id.
                        TextView nameText = view.findViewById(R.id.t1);
                        String selected = nameText.getText().toString();
                        if (options.contains(selected)){
                            int index = options.indexOf(selected);
                            SchoolRelatedResponse.EntClass entClass = schoolRelatedResponse.schoolTypes.get(index);
                            RegistrationStudentActivity.registrationStudentModel.schoolType = entClass.id;
                        }

                        // The label comes from position, so it shows the tapped row.
                        // setDataIfExists later puts the id, not this name, back into the label.
                        schoolTypeEdit.setText(options.get(position));
                        schoolTypeEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        schoolTypeEdit.setTypeface(Typeface.DEFAULT_BOLD);
                        popupWindow.dismiss();
                    }
                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
        popupWindow.showAsDropDown(schoolTypeContainer);
    }


    /**
     * Needs a country id. The list shown is whatever stateData holds, which getState fills after a
     * country is picked or restored.
     */
    private void showState() {
        if (RegistrationStudentActivity.registrationStudentModel.countryId != null) {

            InputMethodManager imm =
                    (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusedView = requireActivity().getCurrentFocus();
            if (null != focusedView)
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);


            // inflate the layout of the popup window
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_popup, null);

            // create the popup window
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            boolean focusable = true; // lets taps outside the popup also dismiss it
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
            popupWindow.setFocusable(true);

            RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            recyclerView.setHasFixedSize(true);
            final StateCustomAdapter mAdapter = new StateCustomAdapter(requireActivity(), stateData);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(requireActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // Stores the state object for the LGA picker, plus its id and the
                            // object for restoring. lgaId and the LGA label are left as they were.
                            pickedState = mAdapter.getData().get(position);
                            RegistrationStudentActivity.registrationStudentModel.stateId = mAdapter.getData().get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedState = mAdapter.getData().get(position);
                            stateText.setText(mAdapter.getData().get(position).stateName);
                            stateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                            stateText.setTypeface(Typeface.DEFAULT_BOLD);
                            popupWindow.dismiss();

                        }

                        @Override
                        public void onLongItemClick(View view, int position) {
                        }
                    })
            );
            popupWindow.showAsDropDown(stateContainer);
        } else
            Toast.makeText(requireActivity().getApplicationContext(), "Pick Country", Toast.LENGTH_SHORT).show();
    }



    /**
     * Called only once registerData is set, and reads registerData.countries directly.
     */
    private void showCountry() {


        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = requireActivity().getCurrentFocus();
        if (null != focusedView)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);


        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setHasFixedSize(true);
        final List<RegisterData.Country> countries = registerData.countries;
        final CountryCustomAdapter mAdapter = new CountryCustomAdapter(requireActivity(), countries);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(requireActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {


                        // selectedCountry is kept so setDataIfExists can restore the label and
                        // reload that country's states.
                        RegistrationStudentActivity.registrationStudentModel.countryId = countries.get(position).id;
                        RegistrationStudentActivity.registrationStudentModel.selectedCountry = countries.get(position);
                        countryText.setText(countries.get(position).countryName);
                        countryText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        countryText.setTypeface(Typeface.DEFAULT_BOLD);

                        // The match is on the displayed label, so it relies on the server sending
                        // exactly "Non Nigerian". nonNigerianSelected is true for this choice. The
                        // state and LGA ids are cleared so nothing stale is sent with a country
                        // that skips them.
                        if(countryText.getText().toString().equals("Non Nigerian")){
                            nonNigerianSelected = true;
                            stateContainer.setVisibility(View.GONE);
                            lgaContainer.setVisibility(View.GONE);

                            RegistrationStudentActivity.registrationStudentModel.stateId = null;
                            RegistrationStudentActivity.registrationStudentModel.lgaId = null;

                        }
                        else {
                            stateContainer.setVisibility(View.VISIBLE);
                            lgaContainer.setVisibility(View.VISIBLE);
                            stateText.setText("State");
                            lgaText.setText("LGA");
                            stateText.setTextColor(Color.GRAY);
                            stateText.setTypeface(Typeface.DEFAULT);
                            lgaText.setTextColor(Color.GRAY);
                            lgaText.setTypeface(Typeface.DEFAULT);
                            nonNigerianSelected = false;
                            RegistrationStudentActivity.registrationStudentModel.stateId = null;
                            RegistrationStudentActivity.registrationStudentModel.lgaId = null;
                            pickedState = null;
                            // Any other country shows the state and LGA pickers again, clears the
                            // state and LGA picked before, sets their labels back to the grey hints
                            // and loads that country's states. The state picker reads stateData,
                            // which keeps its old value until this call returns.
                            getState(countries.get(position).id);
                        }
                        // The popup closes last, after any state request has been sent.
                        popupWindow.dismiss();


                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
        popupWindow.showAsDropDown(countryContainer);
    }
    /**
     * Loads one country's states into stateData. Non-OK bodies and error bodies show their message
     * and leave stateData as it was.
     */
    public void getState(Integer countryId) {
        new ShowDialog(requireActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getState(Constants.getHeaders(),
                countryId)
                .enqueue(new Callback<BaseResponse<List<StateData>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<StateData>>> call, Response<BaseResponse<List<StateData>>> response) {
                        new ShowDialog(requireActivity()).hide(true);


                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    // stateData is replaced whole. showState builds its adapter
                                    // each time it opens, so the new list shows from the next
                                    // opening.
                                    stateData = response.body().getData();
                                } else {
                                    Toast.makeText(requireActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else {
                            BaseResponse baseResponse = BaseResponse.fromError(response);
                            Toast.makeText(requireActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<StateData>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Three fixed religions; the label itself is stored in the model.
     */
    private void showReligion() {


        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = requireActivity().getCurrentFocus();
        if (null != focusedView)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> religions = Arrays.asList("Christianity", "Islam", "Other");
        final StringCustomAdapter mAdapter = new StringCustomAdapter(requireActivity(), religions);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(requireActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        RegistrationStudentActivity.registrationStudentModel.religion = religions.get(position);
                        religionText.setText(religions.get(position));
                        religionText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        religionText.setTypeface(Typeface.DEFAULT_BOLD);
                        popupWindow.dismiss();
                    }
                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
        popupWindow.showAsDropDown(religionContainer);
    }

    /**
     * Asks which session is current for the user. If its identifier matches a session id in
     * schoolRelatedResponse.sessions, it selects that session, fetches its terms and fills the
     * session label. It must run after schoolRelatedResponse is stored, which is why only
     * schoolRelatedData's success path calls it.
     */
    private void prefillSessionDataIfExist() {
        new ShowDialog(requireActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getCurrentSession(Constants.getHeaders(),
                RegistrationStudentActivity.registrationStudentModel.userName)
                .enqueue(new Callback<BaseResponse<GetCurrentSessionResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetCurrentSessionResponse>> call,
                                           Response<BaseResponse<GetCurrentSessionResponse>> response) {
                        new ShowDialog(requireActivity()).hide(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    final List<SchoolRelatedResponse.EntClass> sessions = schoolRelatedResponse.sessions;
                                    // Overwritten on every OK answer, unlike in the session
                                    // picker, which fills it only when it is empty.
                                    Constants.SESSIONLISTREG = sessions;
                                    // Integer.parseInt throws NumberFormatException when the
                                    // identifier is not a plain integer string, and also when it
                                    // is null.
                                    int id = Integer.parseInt(response.body().getData().getIdentifier());
                                    if (sessions != null)
                                    for (SchoolRelatedResponse.EntClass session : sessions) {
                                        // When no session matches, nothing is set and getTerms is
                                        // not called, so the term boxes stay as laid out.
                                        if (session.id.equals(id)){
                                            sessionid = id;
                                            getTerms();
                                            // Constants.CURRENTSESSION and the model's sessionId
                                            // and selectedSession all refer to the matched
                                            // session; setDataIfExists restores the label from
                                            // selectedSession.
                                            Constants.CURRENTSESSION = session;
                                            RegistrationStudentActivity.registrationStudentModel.sessionId = id;
                                            RegistrationStudentActivity.registrationStudentModel.selectedSession = session;
                                            sessionEdit.setText(session.name);
                                            sessionEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                                            sessionEdit.setTypeface(Typeface.DEFAULT_BOLD);
                                        break;

                                       }
                                    }

                                } else {
                                    Toast.makeText(requireActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else {
                            BaseResponse baseResponse = BaseResponse.fromError(response);
                            Toast.makeText(requireActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GetCurrentSessionResponse>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Stores the checked button's label, not a fixed code. setDataIfExists checks the male button
     * only when the stored text equals "male" exactly, and checks the female button for any other
     * non-empty value.
     */
    private void showGender(View view) {

        gender_group.setOnCheckedChangeListener((group, checkedId) -> {

            // checkedId is looked up in the fragment's root view that was passed in, not in the
            // group.
            radioButton = view.findViewById(checkedId);
            RegistrationStudentActivity.registrationStudentModel.gender = radioButton.getText().toString();
        });


    }


    /**
     * Optional: an empty field passes. Otherwise only the length counts, 10 or 11 characters of
     * any kind: "0123456789" passes, while a 9-character entry fails and gets the field error.
     */
    private boolean validatePhonenumber() {
        if (!TextUtils.isEmpty(phoneAddress.getText().toString())) {

            if (phoneAddress.getText().toString().length() != 11
                    && phoneAddress.getText().toString().length() != 10) {
                phoneAddress.setError("Please enter a valid phone number");
                return false;
            } else {

                return true;
            }
        }
        return true;

    }

    /**
     * Optional like the phone: an empty field passes, and any length other than 11 characters
     * fails and marks the field.
     */
    private boolean validateNIN() {
        if (!TextUtils.isEmpty(ninText.getText().toString())) {

            if (!(ninText.getText().toString().length() == 11)) {
                ninText.setError("Please enter a valid nin number");
                return false;
            } else {

                return true;
            }
        }
        return true;

    }

    /**
     * Unlike the student's phone, an empty parent phone fails here, and without a field error;
     * parentInfo then sets "enter valid phone number". Lengths 10 and 11 pass.
     */
    private boolean validateFatherNumber() {
        if (!TextUtils.isEmpty(phoneAddressfather.getText().toString())) {

            if (phoneAddressfather.getText().toString().length() != 11
                    && phoneAddressfather.getText().toString().length() != 10) {
                phoneAddressfather.setError("Please enter a valid phone number");

                return false;
            } else {
                return true;
            }
        }
        return false;

    }

    /**
     * Same rule as validateFatherNumber, for the mother's field.
     */
    private boolean validateMotherNumber() {
        if (!TextUtils.isEmpty(phoneAddressmother.getText().toString())) {

            if (phoneAddressmother.getText().toString().length() != 11
                    && phoneAddressmother.getText().toString().length() != 10) {
                phoneAddressmother.setError("Please enter a valid phone number");

                return false;
            } else {
                return true;
            }
        }
        return false;

    }

    /**
     * Same rule as validateFatherNumber, for the guardian's field.
     */
    private boolean validateGaurdiannumber() {
        if (!TextUtils.isEmpty(phoneAddressguardian.getText().toString())) {

            if (phoneAddressguardian.getText().toString().length() != 11
                    && phoneAddressguardian.getText().toString().length() != 10) {
                phoneAddressguardian.setError("Please enter a valid phone number");

                return false;
            } else {
                return true;
            }
        }
        return false;

    }


    /**
     * Only the first name is trimmed: "   " fails here, while the same spaces pass
     * validateLastName and validateHomeAddress.
     */
    private boolean validateFirstName() {
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.setError("Please enter a first name");
            return false;
        } else {

            return true;
        }
    }

    private boolean validateLastName() {
        if (TextUtils.isEmpty(lastName.getText().toString())) {
            lastName.setError("Please enter a last  name");
            return false;
        } else
            return true;
    }

    private boolean validateHomeAddress() {
        if (TextUtils.isEmpty(homeAddress.getText().toString())) {
            homeAddress.setError("Please enter a home Address");
            return false;
        } else {

            return true;
        }

    }

    /**
     * Truth table. Empty country text gives false. nonNigerianSelected, which the country picker sets
     * when "Non Nigerian" is chosen, gives true with no state or LGA. Otherwise the result is true
     * only once an LGA id is set. For example, country and state picked but no LGA gives false,
     * and the submit toast reads "Please select country".
     */
    private boolean validatelgastate() {
        if (TextUtils.isEmpty(countryText.getText().toString()) || nonNigerianSelected) {
            // Inside this branch one of the two outer conditions holds. So this returns true only
            // when the text is non-empty and nonNigerianSelected is true.
            if (TextUtils.isEmpty(countryText.getText().toString()) || !nonNigerianSelected)
                return false;
            else {

                return true;
            }

        } else if (RegistrationStudentActivity.registrationStudentModel.lgaId == null) {
            return false;
        } else {

            return true;
        }

    }

    /**
     * Class, division, department, session, team and club each need both a label and an id in the
     * model. A label restored from a selected object without an id fails, and so does an id with
     * an empty label.
     */
    private boolean validateClassInfo() {
        return !TextUtils.isEmpty(classInformationEdit.getText().toString()) &&
                RegistrationStudentActivity.registrationStudentModel.classId!=null;
    }

    private boolean validateDivisionInfo() {
        return !TextUtils.isEmpty(divisionEdit.getText().toString()) &&
                RegistrationStudentActivity.registrationStudentModel.divisionId!=null;
    }

    private boolean validateDepartmentInfo() {
        return !TextUtils.isEmpty(departamentEdit.getText().toString()) &&
                RegistrationStudentActivity.registrationStudentModel.departmentId!=null;
    }

    private boolean validateSessionInfo() {
        return !TextUtils.isEmpty(sessionEdit.getText().toString()) &&
                RegistrationStudentActivity.registrationStudentModel.sessionId!=null;
    }
    private boolean validateTeamInfo() {
        return !TextUtils.isEmpty(sportTeamEdit.getText().toString()) &&
                RegistrationStudentActivity.registrationStudentModel.teamId!=null;
    }
    private boolean validateClubInfo() {
        return !TextUtils.isEmpty(schoolClubEdit.getText().toString())  &&
                RegistrationStudentActivity.registrationStudentModel.clubId!=null;
    }

    /**
     * && short-circuits, so an empty label returns false before schoolType.toString() runs; a
     * non-empty label expects schoolType to be set.
     */
    private boolean validateSchoolTypeInfo() {
        return !TextUtils.isEmpty(schoolTypeEdit.getText().toString())  &&
                !TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.schoolType.toString()) ;
    }

    /**
     * With active true, an empty email fails here with its own error. Otherwise the result, empty
     * input included, is whatever TextValidator.validateEmail decides, and an address it rejects
     * gets "Please enter a valid Email".
     */
    private boolean validateEmailforfather() {
        if (RegistrationStudentActivity.active) {
            if (emailAddressfather.getText().toString().length() == 0) {
                emailAddressfather.setError("Please enter an Email");

                return false;
            }
        }
        if (!TextValidator.validateEmail(emailAddressfather.getText().toString())) {
            emailAddressfather.setError("Please enter a valid Email");
            return false;

        } else {

            return true;
        }
    }

    /**
     * Same rule as validateEmailforfather, for the mother's field.
     */
    private boolean validateEmailformother() {
        if (RegistrationStudentActivity.active) {
            if (emailAddressmother.getText().toString().length() == 0) {
                emailAddressmother.setError("Please enter an Email");

                return false;
            }
        }
        if (!TextValidator.validateEmail(emailAddressmother.getText().toString())) {
            emailAddressmother.setError("Please enter a valid Email");
            return false;

        } else {

            return true;
        }
    }

    /**
     * Same rule as validateEmailforfather, for the guardian's field.
     */
    private boolean validateEmailForGuardian() {
        if (RegistrationStudentActivity.active) {
            if (emailAddressguardian.getText().toString().length() == 0) {
                emailAddressguardian.setError("Please enter an Email");

                return false;
            }
        }
        if (!TextValidator.validateEmail(emailAddressguardian.getText().toString())) {
            emailAddressguardian.setError("Please enter a valid Email");
            return false;

        } else {

            return true;
        }
    }



    /**
     * Copies earlier answers from the shared model back into the form. Each picker label found in
     * the model turns black and bold, the look a picker gives its label after a choice, and empty
     * values leave the layout's defaults. Parent fields are written after prefillForm, so saved
     * values win over the last name that showFormBaseOnWhoSelection copies in.
     */
    private void setDataIfExists() {

        /*Bio Data Start */
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.firstName)) {
            firstName.setText(RegistrationStudentActivity.registrationStudentModel.firstName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.middleName)) {
            midleName.setText(RegistrationStudentActivity.registrationStudentModel.middleName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.lastName)) {
            lastName.setText(RegistrationStudentActivity.registrationStudentModel.lastName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.gender)) {
            if(RegistrationStudentActivity.registrationStudentModel.gender.equals("male")){
                gender_male.setChecked(true);
            }else {
                // a restored female gender shows as checked
                gender_female.setChecked(true);
            }
        }

        // A restored dob counts as picked, so submit does not ask for it again.
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.dob)) {
            dobText.setText(RegistrationStudentActivity.registrationStudentModel.dob);
            datePicked = true;
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.email)) {
            emailAddress.setText(RegistrationStudentActivity.registrationStudentModel.email);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.address)) {
            homeAddress.setText(RegistrationStudentActivity.registrationStudentModel.address);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.phoneNo)) {
            phoneAddress.setText(RegistrationStudentActivity.registrationStudentModel.phoneNo);
        }

        // Restoring the country also reapplies the Non Nigerian rule through showHideState and
        // reloads that country's states, since stateData is not kept in the model.
        if (RegistrationStudentActivity.registrationStudentModel.selectedCountry != null) {
            countryText.setText(RegistrationStudentActivity.registrationStudentModel.selectedCountry.countryName);
            countryText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            countryText.setTypeface(Typeface.DEFAULT_BOLD);
            showHideState();
            getState(RegistrationStudentActivity.registrationStudentModel.selectedCountry.id);
        }

        // pickedState is restored so the LGA picker has a list without the state being picked
        // again.
        if (RegistrationStudentActivity.registrationStudentModel.selectedState != null) {
            pickedState = RegistrationStudentActivity.registrationStudentModel.selectedState;
            stateText.setText(RegistrationStudentActivity.registrationStudentModel.selectedState.stateName);
            stateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            stateText.setTypeface(Typeface.DEFAULT_BOLD);
        }

          if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.blood_group)) {
            bg_text.setText(RegistrationStudentActivity.registrationStudentModel.blood_group);
            bg_text.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            bg_text.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Only the label is restored; lgaId, which validatelgastate reads, is whatever the model
        // still holds.
        if (RegistrationStudentActivity.registrationStudentModel.selectedLga != null) {
            lgaText.setText(RegistrationStudentActivity.registrationStudentModel.selectedLga.lgaName);
            lgaText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            lgaText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.religion)) {
            religionText.setText(RegistrationStudentActivity.registrationStudentModel.religion);
            religionText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            religionText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // These school labels come from each selected object's name; their ids are checked only by
        // the validators at submit.
        if (RegistrationStudentActivity.registrationStudentModel.selectedClass != null) {
            classInformationEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedClass.name);
            classInformationEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            classInformationEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (RegistrationStudentActivity.registrationStudentModel.selectedClub != null) {
            schoolClubEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedClub.name);
            schoolClubEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            schoolClubEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (RegistrationStudentActivity.registrationStudentModel.selectedDepartment != null) {
            departamentEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedDepartment.name);
            departamentEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            departamentEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedSession != null) {
            sessionEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedSession.name);
            sessionEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            sessionEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (RegistrationStudentActivity.registrationStudentModel.selectedTeam != null) {
            sportTeamEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedTeam.name);
            sportTeamEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            sportTeamEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedDivision != null) {
            divisionEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedDivision.name);
            divisionEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            divisionEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // The label shows the school type id as text: id 3 shows "3", since only the id is kept in
        // the model.
        String schoolTypeId = RegistrationStudentActivity.registrationStudentModel.schoolType != null ?
                RegistrationStudentActivity.registrationStudentModel.schoolType.toString() : "";
        if (!TextUtils.isEmpty(schoolTypeId)) {
            schoolTypeEdit.setText(schoolTypeId);
            schoolTypeEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            schoolTypeEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        /*Bio Data End */

        /* ShowParentViewBaseOnWho Start */

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.stayWith)) {
            final List<String> whoList = Arrays.asList("father", "mother", "both", "guardian");
            // whoPosition is restored here because parentInfo reads it at submit. prefillForm only
            // sets the label and parent_position, not whoPosition.
            whoPosition = whoList.indexOf(RegistrationStudentActivity.registrationStudentModel.stayWith);
            prefillForm();
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName)) {
            firstNamefather.setText(RegistrationStudentActivity.registrationStudentModel.fatherFirstName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName)) {
            lastNamefather.setText(RegistrationStudentActivity.registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName)) {
            midleNamefather.setText(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo)) {
            phoneAddressfather.setText(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherAddress)) {
            homeAddressfather.setText(RegistrationStudentActivity.registrationStudentModel.fatherAddress);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherEmail)) {
            emailAddressfather.setText(RegistrationStudentActivity.registrationStudentModel.fatherEmail);
        }

        // Mother and guardian fields follow the same rule as the father's fields above.
        setMotherDetailIfExist();
        setGuardianDetailIfExist();

        /* ShowParentViewBaseOnWho End */



    }

    /**
     * Turns stayWith back into a form. whoList holds the values showFormBaseOnWhoSelection writes
     * and parentsList the labels showWho lists, in the same order: "both" gives index 2 and the
     * label "Both Parent". An unknown or empty stayWith gives -1 and changes nothing.
     */
    private void prefillForm() {
        final List<String> whoList = Arrays.asList("father", "mother", "both", "guardian");
        int parentIndex = whoList.indexOf(RegistrationStudentActivity.registrationStudentModel.stayWith);
        if (parentIndex != -1) {
            showFormBaseOnWhoSelection(parentIndex);
        }
        final List<String> parentsList = Arrays.asList("Father", "Mother", "Both Parent", "Guardian");
        if (parentIndex != -1) {
            parent_position = parentIndex;
            whoText.setText(parentsList.get(parentIndex));
            whoText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            whoText.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Shows the form for one "who" index (0 father, 1 mother, 2 both, 3 guardian) and records it
     * as stayWith. It clears the Base64 photos of the parents not shown, so only the chosen form's
     * pictures are sent. It copies the student's current last name into the parent last name,
     * replacing what was typed there, unless that parent's last name was saved with the form. It sets photoSlot so the next picked photo goes to this form.
     * imageView_parent holds the father's picture for 0 and 2 and the guardian's for 3. Photos
     * picked with photoSlot 2 land in imageView_parentboth.
     */
    private void showFormBaseOnWhoSelection(int whichParent) {
        // Recorded first, so the picture click handlers see the new form.
        parent_position = whichParent;
         if (whichParent == 0) {
            // Each form installs a fresh adapter over the same shared list. When this runs during
            // restore, onCreateView replaces it with its own adapter afterwards.
            ArrayAdapter<String> fatherAdapter = new ArrayAdapter<>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingFatherList);
            fatherListSpinner.setAdapter(fatherAdapter);
            fatherListSpinner.setSelection(-1);
            // stayWith takes the lower-case value that prefillForm looks up.
            RegistrationStudentActivity.registrationStudentModel.stayWith = "father";
            mContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.VISIBLE);
            linear_mother.setVisibility(View.GONE);

            fContainer.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
            text_parent_father.setText("Father's Picture");
            imageView_parent.setImageResource(R.drawable.avatar_default);
            base64guardian = null;base64mother = null;
            // The father's last name is set to the student's current last name each time this form
            // is chosen, replacing what was typed, unless the form is showing a saved one.
            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName))
            lastNamefather.setText(lastName.getText().toString());
            photoSlot = 1;
            type = "father";


        } else if(whichParent == 1){
             ArrayAdapter<String> motherAdapter = new ArrayAdapter<>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingMotherList);
             motherListSpinner.setAdapter(motherAdapter);
             motherListSpinner.setSelection(-1);
            RegistrationStudentActivity.registrationStudentModel.stayWith = "mother";
            mContainer.setVisibility(View.VISIBLE);
            fContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.GONE);
            linear_mother.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
            imageView_parent.setImageResource(R.drawable.avatar_default);
            base64guardian = null;base64father = null;
            photoSlot = 2;
            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName))
            lastNamemother.setText(lastName.getText().toString());
            type = "mother";
        }else if(whichParent == 2){
             // Unlike the single-parent forms, this clears the father's and the mother's photos as
             // well, so both must be picked again after switching to it.
             ArrayAdapter<String> motherAdapter = new ArrayAdapter<>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingMotherList);
             motherListSpinner.setAdapter(motherAdapter);
             motherListSpinner.setSelection(-1);
             ArrayAdapter<String> fatherAdapter = new ArrayAdapter<>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingFatherList);
             fatherListSpinner.setAdapter(fatherAdapter);
             fatherListSpinner.setSelection(-1);
            RegistrationStudentActivity.registrationStudentModel.stayWith = "both";
            mContainer.setVisibility(View.VISIBLE);
            fContainer.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.VISIBLE);
            linear_mother.setVisibility(View.VISIBLE);

            text_parent_father.setText("Father's Picture");
            imageView_parent.setImageResource(R.drawable.avatar_default);
            imageView_parentboth.setImageResource(R.drawable.avatar_default);
            base64guardian = null;base64father = null;base64mother = null;
            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName))
            lastNamefather.setText(lastName.getText().toString());
            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName))
            lastNamemother.setText(lastName.getText().toString());
            photoSlot = 3;
            type = "both";
        }else if (whichParent == 3) {
             // The existing guardians are requested again each time this form is chosen. The
             // response replaces the entries of existingGuardianList.
             getExistingGuardian();
             ArrayAdapter<String> guardianAdapter = new ArrayAdapter<>(requireActivity().getApplicationContext(), android.R.layout.simple_spinner_item, existingGuardianList);
             // Only the guardian adapter sets a drop-down layout, and it is the same simple item
             // layout.
             guardianAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            guardianListSpinner.setAdapter(guardianAdapter);
            guardianListSpinner.setSelection(-1);
            RegistrationStudentActivity.registrationStudentModel.stayWith = "guardian";
            mContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.VISIBLE);
            linear_mother.setVisibility(View.GONE);
            fContainer.setVisibility(View.GONE);
            gContainer.setVisibility(View.VISIBLE);
            text_parent_father.setText("Guardian's Picture");
            imageView_parent.setImageResource(R.drawable.avatar_default);
            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianLastName))
            lastNameguardian.setText(lastName.getText().toString());
            // base64guardian is left as it is here, while the other three forms clear it.
            base64father = null;base64mother = null;
            photoSlot = 4;
            type = "guardian";
        }
    }
    /**
     * Empty; the father's selection listener is the one onCreateView installs.
     */
    private void fatherSpinnerItemSelect() {



    }



    /**
     * This listener indexes motherModel by position directly, with no placeholder offset.
     * onCreateView replaces it on the same spinner before the view is returned.
     */
    private void motherSpinnerItemSelect() {
        motherListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                Log.e("BothImage",motherModel.getData().get(position).toString());


                firstNamemother.setText(motherModel.getData().get(position).firstName);
                lastNamemother.setText(motherModel.getData().get(position).lastName);
                midleNamemother.setText(motherModel.getData().get(position).middleName);
                emailAddressmother.setText(motherModel.getData().get(position).email);
                homeAddressmother.setText(motherModel.getData().get(position).address);
                phoneAddressmother.setText(motherModel.getData().get(position).phone);
                if (motherModel.getData().get(position).avatar != null){
                    Glide.with(requireActivity()).load(motherModel.getData().get(position).avatar)
                            .centerCrop()
                            .placeholder(R.drawable.id_card)
                            .into(imageView_parent);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }

        });

    }

    /**
     * Replaced by the listener onCreateView sets on the same spinner, like the mother's.
     */
    private void guardianSpinnerItemSelect() {
        guardianListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                firstNameguardian.setText(guardianModel.getData().get(position).firstName);
                lastNameguardian.setText(guardianModel.getData().get(position).lastName);
                midleNameguardian.setText(guardianModel.getData().get(position).middleName);
                emailAddressguardian.setText(guardianModel.getData().get(position).email);
                homeAddressguardian.setText(guardianModel.getData().get(position).address);
                phoneAddressguardian.setText(guardianModel.getData().get(position).phone);
                if (guardianModel.getData().get(position).avatar != null){
                    Glide.with(requireActivity()).load(guardianModel.getData().get(position).avatar)
                            .centerCrop()
                            .placeholder(R.drawable.id_card)
                            .into(imageView_parent);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }

        });

    }
    /**
     * Fetches the guardians already linked to the user and rebuilds the display list. onCreate
     * calls it, and so does each choice of the guardian form.
     */
    private void getExistingGuardian() {

        APIClient.getClient().create(ApiInterface.class).getExistingGuardian(Constants.getHeaders(),
                RegistrationStudentActivity.registrationStudentModel.userName)
                .enqueue(new Callback<ExistingParentModel>() {
                    @Override
                    public void onResponse(Call<ExistingParentModel> call, Response<ExistingParentModel> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                              // guardianModel is replaced before the list is rebuilt, keeping list
                              // entry i+1 in step with guardianModel.getData().get(i) for the
                              // spinner listener.
                              guardianModel = response.body();
                              // An earlier answer's entries, after the placeholder, give way to
                              // this one's.
                              if (!existingGuardianList.isEmpty())
                                  existingGuardianList.subList(1, existingGuardianList.size()).clear();
                              for (int i=0; i<response.body().getData().size(); i++){
                                  String lastname = response.body().getData().get(i).lastName != null ? response.body().getData().get(i).lastName : "" ;
                                  String firstname = response.body().getData().get(i).firstName != null ? response.body().getData().get(i).firstName : "" ;
                                  String otherName = response.body().getData().get(i).middleName != null ? response.body().getData().get(i).middleName : "" ;
                                  // Entry format: "last first middle", a newline, then the phone.
                                  // Null name parts become empty, but Java string concatenation
                                  // turns a null phone into the text "null".
                                  existingGuardianList.add(lastname + " "+firstname + " "+otherName + "\n" + response.body().getData().get(i).phone);
                              }

                            }
                        }
                        else {
                            // response.message() is the HTTP reason phrase, which can be empty.
                            Toast.makeText(requireActivity().getApplicationContext(), "" + response.message(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<ExistingParentModel> call, Throwable t) {

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adds the mothers already linked to the user. Only onCreate calls it, and it appends without
     * clearing.
     */
    private void getExistingMother() {

        APIClient.getClient().create(ApiInterface.class).getExistingMother(Constants.getHeaders(),
                RegistrationStudentActivity.registrationStudentModel.userName)
                .enqueue(new Callback<ExistingParentModel>() {
                    @Override
                    public void onResponse(Call<ExistingParentModel> call, Response<ExistingParentModel> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                motherModel = response.body();
                                for (int i=0; i<response.body().getData().size(); i++){
                                    String lastname = response.body().getData().get(i).lastName != null ? response.body().getData().get(i).lastName : "" ;
                                    String firstname = response.body().getData().get(i).firstName != null ? response.body().getData().get(i).firstName : "" ;
                                    String otherName = response.body().getData().get(i).middleName != null ? response.body().getData().get(i).middleName : "" ;
                                    existingMotherList.add(lastname + " "+firstname + " "+otherName + "\n" + response.body().getData().get(i).phone);
                                }

                            }
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(), "" + response.message(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<ExistingParentModel> call, Throwable t) {

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Adds the fathers already linked to the user. Only onCreate calls it, and it appends without
     * clearing.
     */
    private void getExistingFather() {

        APIClient.getClient().create(ApiInterface.class).getExistingFather(Constants.getHeaders(),
                RegistrationStudentActivity.registrationStudentModel.userName)
                .enqueue(new Callback<ExistingParentModel>() {
                    @Override
                    public void onResponse(Call<ExistingParentModel> call, Response<ExistingParentModel> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                fahterModel = response.body();
                                for (int i=0; i<response.body().getData().size(); i++){
                                    String lastname = response.body().getData().get(i).lastName != null ? response.body().getData().get(i).lastName : "" ;
                                    String firstname = response.body().getData().get(i).firstName != null ? response.body().getData().get(i).firstName : "" ;
                                    String otherName = response.body().getData().get(i).middleName != null ? response.body().getData().get(i).middleName : "" ;
                                    existingFatherList.add(lastname + " "+firstname + " "+otherName + "\n" + response.body().getData().get(i).phone);
                                }
                            }
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(), "" + response.message(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<ExistingParentModel> call, Throwable t) {

                        if("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())){
                            Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(requireActivity().getApplicationContext(),
                                    " "+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Writes each non-empty saved mother field back into the form.
     */
    private void setMotherDetailIfExist() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName)) {
            firstNamemother.setText(RegistrationStudentActivity.registrationStudentModel.motherFirstName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherMiddleName)) {
            midleNamemother.setText(RegistrationStudentActivity.registrationStudentModel.motherMiddleName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName)) {
            lastNamemother.setText(RegistrationStudentActivity.registrationStudentModel.motherLastName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherEmail)) {
            emailAddressmother.setText(RegistrationStudentActivity.registrationStudentModel.motherEmail);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherAddress)) {
            homeAddressmother.setText(RegistrationStudentActivity.registrationStudentModel.motherAddress);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo)) {
            phoneAddressmother.setText(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo);
        }
    }

    /**
     * Guardian counterpart of setMotherDetailIfExist, plus the relation label.
     */
    private void setGuardianDetailIfExist() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianFirstName)) {
            firstNameguardian.setText(RegistrationStudentActivity.registrationStudentModel.guardianFirstName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName)) {
            midleNameguardian.setText(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianLastName)) {
            lastNameguardian.setText(RegistrationStudentActivity.registrationStudentModel.guardianLastName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianEmail)) {
            emailAddressguardian.setText(RegistrationStudentActivity.registrationStudentModel.guardianEmail);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianAddress)) {
            homeAddressguardian.setText(RegistrationStudentActivity.registrationStudentModel.guardianAddress);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo)) {
            phoneAddressguardian.setText(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianRelation)) {
            relationShipg.setText(RegistrationStudentActivity.registrationStudentModel.guardianRelation);
        }
    }

    /**
     * Applies the Non Nigerian rule for a restored country. Unlike the picker, it does not clear
     * the state or LGA ids.
     */
    private void showHideState() {
        if(countryText.getText().toString().equals("Non Nigerian")){
            nonNigerianSelected = true;
            stateContainer.setVisibility(View.GONE);
            lgaContainer.setVisibility(View.GONE);
        }
        else {
            nonNigerianSelected = false;
            stateContainer.setVisibility(View.VISIBLE);
            lgaContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a student photo picked or taken in this instance, since base64 is set only in
     * onActivityResult. Parent photos may be null; the forms not shown had theirs cleared when the
     * current form was chosen.
     */
    private void doApiCall() {
        if (base64 == null) {
            Toast.makeText(requireActivity(), "Please select a profile photo", Toast.LENGTH_SHORT).show();
        } else {
            RegistrationStudentActivity.registrationStudentModel.avatar = base64;
            RegistrationStudentActivity.registrationStudentModel.guardian_avatar = base64guardian;
            RegistrationStudentActivity.registrationStudentModel.father_avatar = base64father;
            RegistrationStudentActivity.registrationStudentModel.mother_avatar = base64mother;
            RegistrationStudentActivity.schoolType = schoolRelatedResponse.schoolTypes;
            // The school types and the term list go to static fields for the next screen;
            // Constants.registrationStudentModel receives the model's own terms list object.
            Constants.registrationStudentModel = RegistrationStudentActivity.registrationStudentModel.terms;
            ((RegistrationStudentActivity) requireActivity()).getFragment(new ShowDetailsFragment());
        }
    }

    /**
     * Four fixed choices. The position becomes whoPosition and goes straight to
     * showFormBaseOnWhoSelection, so the order here must match whoList in prefillForm.
     */
    private void showWho() {


        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = requireActivity().getCurrentFocus();
        if (null != focusedView)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> parentsList = Arrays.asList("Father", "Mother", "Both Parent", "Guardian");
        final StringCustomAdapter mAdapter = new StringCustomAdapter(requireActivity(), parentsList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(requireActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // The popup is closed before the form switch.
                        popupWindow.dismiss();
                        whoPosition = position;   // which parent form is shown

                        showFormBaseOnWhoSelection(whoPosition);




                        whoText.setText(parentsList.get(position));
                        whoText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        whoText.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
        popupWindow.showAsDropDown(whoContainer);
    }


    /**
     * Shows camera photos saved earlier as DEFAULT Base64 strings in the model. Gallery picks are
     * not saved there, so only camera photos come back. Father and guardian both target the top
     * image, and when both strings exist the guardian's, applied last, is the one shown.
     */
    private void setPhotoIfExist() {

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.imageString)) {

            Bitmap decodedBitmap = decodeFromBase64(RegistrationStudentActivity.registrationStudentModel.imageString);
            profileImageView.setImageBitmap(decodedBitmap);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.imageStringfather)) {

            Bitmap decodedBitmap = decodeFromBase64(RegistrationStudentActivity.registrationStudentModel.imageStringfather);
            imageView_parent.setImageBitmap(decodedBitmap);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.imageStringmother)) {

            Bitmap decodedBitmap = decodeFromBase64(RegistrationStudentActivity.registrationStudentModel.imageStringmother);
            imageView_parentboth.setImageBitmap(decodedBitmap);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.imageStringguardian)) {

            Bitmap decodedBitmap = decodeFromBase64(RegistrationStudentActivity.registrationStudentModel.imageStringguardian);
            imageView_parent.setImageBitmap(decodedBitmap);

        }
    }

    /**
     * Three choices, told apart by their labels. Choosing the camera without permission only asks
     * for it, and the camera then opens from onRequestPermissionsResult. The gallery uses
     * ACTION_GET_CONTENT for any image type.
     */
    private void showProfilePicSelectionOptionDialog() {
        final CharSequence[] items = {"Take a Photo", "Choose From Gallery",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setItems(items, (dialog, item) -> {
                if (items[item].equals("Take a Photo")) {

                    // Only the camera path checks a runtime permission.
                    if (ContextCompat.checkSelfPermission(Objects.requireNonNull(requireActivity()), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                    } else {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                } else if (items[item].equals("Choose From Gallery")) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            });
        builder.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens here after the grant, so the user does not pick "Take a Photo" again.
        // photoSlot and bothFormSlot still hold the slot chosen before the prompt.
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // An empty grantResults, which the platform passes when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(requireActivity(), "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                Toast.makeText(requireActivity(), "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Gallery results load asynchronously through Picasso at 300 by 300 pixels. Camera results use
     * the thumbnail bitmap in the result extras and are handled at once. Both turn the bitmap into
     * a data URI for the slot photoSlot names.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {

            // A gallery result with RESULT_OK but no intent is dropped.
            if (data == null) {
                return;
            }

            Uri imageUri = data.getData();

            // resize(300, 300) without a crop scales to exactly that size, which can stretch a
            // non-square image.
            Picasso.get()
                    .load(imageUri)
                    .resize(300, 300)
                    .into(new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                         // photoSlot picks the slot the picked photo fills. 1 is the father (top
                         // image) and 2 the mother (second image). 3 is the "both" form, where
                         // bothFormSlot 1 means father and anything else means mother. 4 is the
                         // guardian (top image). Any other value, including 0, fills the student
                         // photo. The parent branches set photoSlot back to 0, so a later pick with no
                         // new value goes to the student.
                         if (photoSlot == 1) {
                                imageView_parent.setImageBitmap(bitmap);
                                byte[] imagebytearr = toPngBytes(bitmap);


                             // NO_PADDING drops the trailing '=' but keeps line wrapping at 76
                             // characters, because NO_WRAP is not set. A 100-byte PNG is 33 full
                             // groups plus one byte, so it encodes to 132 + 2 = 134 characters
                             // instead of 136 padded.
                             base64father = "data:image/png;base64," +
                                    Base64.encodeToString(imagebytearr, Base64.NO_PADDING);
                                photoSlot = 0;

                            }
                            else if (photoSlot == 2) {
                                imageView_parentboth.setImageBitmap(bitmap);
                                byte[] imagebytearr = toPngBytes(bitmap);
                                base64mother = "data:image/png;base64," +
                                        Base64.encodeToString(imagebytearr, Base64.NO_PADDING);
                                photoSlot = 0;
                            }
                            else if (photoSlot == 3) {
                                if (bothFormSlot ==1){
                                    imageView_parent.setImageBitmap(bitmap);
                                    byte[] imagebytearr = toPngBytes(bitmap);
                                    base64father = "data:image/png;base64," +
                                            Base64.encodeToString(imagebytearr, Base64.NO_PADDING);

                                }else {
                                    imageView_parentboth.setImageBitmap(bitmap);
                                    byte[] imagebytearr = toPngBytes(bitmap);
                                    base64mother = "data:image/png;base64," +
                                            Base64.encodeToString(imagebytearr, Base64.NO_PADDING);
                                }
                                // After one photo in the both form photoSlot returns to 0, so the
                                // next pick on either parent image must set it again, which both
                                // click handlers do.
                                photoSlot = 0;
                            }
                            else if (photoSlot == 4) {
                                imageView_parent.setImageBitmap(bitmap);
                                byte[] imagebytearr = toPngBytes(bitmap);
                                base64guardian = "data:image/png;base64," +
                                        Base64.encodeToString(imagebytearr, Base64.NO_PADDING);
                                photoSlot = 0;
                            }
                           else {
                                profileImageView.setImageBitmap(bitmap);
                                byte[] imagebytearr = toPngBytes(bitmap);
                                base64 = "data:image/png;base64," +
                                        Base64.encodeToString(imagebytearr, Base64.NO_PADDING);
                            }

                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            // Without EXTRA_OUTPUT the camera returns only a small thumbnail under "data", and
            // that thumbnail is what gets stored.
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 70, stream);

            // Unlike the gallery branches, these leave photoSlot unchanged, so a second camera
            // photo goes to the same picture. Each branch also saves a DEFAULT Base64 copy in the
            // model for setPhotoIfExist.
            if (photoSlot == 1) {

                RegistrationStudentActivity.registrationStudentModel.imageStringfather = encodeImageToBase64(photo);
                imageView_parent.setImageBitmap(photo);
                base64father = "data:image/png;base64," +
                        Base64.encodeToString(toPngBytes(photo), Base64.NO_PADDING);

            }else if (photoSlot == 2) {

                RegistrationStudentActivity.registrationStudentModel.imageStringmother = encodeImageToBase64(photo);
                imageView_parentboth.setImageBitmap(photo);
                base64mother = "data:image/png;base64," +
                        Base64.encodeToString(toPngBytes(photo), Base64.NO_PADDING);

            }  else if (photoSlot == 3) {
                if (bothFormSlot ==1) {

                    RegistrationStudentActivity.registrationStudentModel.imageStringfather = encodeImageToBase64(photo);
                    imageView_parent.setImageBitmap(photo);
                    base64father = "data:image/png;base64," +
                            Base64.encodeToString(toPngBytes(photo), Base64.NO_PADDING);


                }else {
                    RegistrationStudentActivity.registrationStudentModel.imageStringmother = encodeImageToBase64(photo);
                    imageView_parentboth.setImageBitmap(photo);
                    base64mother = "data:image/png;base64," +
                            Base64.encodeToString(toPngBytes(photo), Base64.NO_PADDING);

                }
            }
            else  if (photoSlot == 4) {

                RegistrationStudentActivity.registrationStudentModel.imageStringguardian = encodeImageToBase64(photo);
                imageView_parent.setImageBitmap(photo);
                base64guardian = "data:image/png;base64," +
                        Base64.encodeToString(toPngBytes(photo), Base64.NO_PADDING);

            }
            else {

                // imageString keeps the DEFAULT Base64 copy for setPhotoIfExist, while base64
                // keeps the data URI that doApiCall sends on.
                RegistrationStudentActivity.registrationStudentModel.imageString = encodeImageToBase64(photo);
                profileImageView.setImageBitmap(photo);
                base64 = "data:image/png;base64," +
                        Base64.encodeToString(toPngBytes(photo), Base64.NO_PADDING);

            }
        }
    }
    /**
     * Shows the default avatar when no student photo has been picked in this instance; it never
     * clears a picked photo.
     */
    private void showSelectedProfileImage() {
        if (TextUtils.isEmpty(base64)) {
            profileImageView.setImageResource(R.drawable.avatar_default);
        }
    }

}
