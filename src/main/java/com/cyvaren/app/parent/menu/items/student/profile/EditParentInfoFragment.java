/*
 * Lets the user edit a student's parents and guardians: a RecyclerView shows them through
 * GuardianAdapter, a dialog appends new guardians, and tapping a photo replaces it from the camera
 * or gallery. onActivityResult reads photoForNewGuardian, selectedPosition and selectedView to
 * decide whether a photo belongs to the open add dialog or to a list row, then scales it with
 * Picasso and stores it as a base64 string. The next button puts the list into the static
 * StudentProfileEditActivity.editProfileParentModel and sends that model to the editProfile
 * endpoint. The host must call setParentSaveListener before the view is created.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.GuardianAdapter;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.menu.items.communication.OnImageClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.TextValidator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnImageClickListener because updateUi hands this fragment to GuardianAdapter, so a
 * tap on a row's photo comes back through onImageClick with that row's image view and index.
 */
public class EditParentInfoFragment extends Fragment implements OnImageClickListener {

    /**
     * Base64 data string of the photo chosen in the add-guardian dialog, set by the Picasso target
     * in onActivityResult. The dialog's confirm button refuses to add a guardian while it is
     * empty.
     */
    String guardianNewImage = "";
    TextView nextButton;
    TextView addGuardianButton;

    /**
     * Host callback, written by setParentSaveListener and setParentBackListener; editProfileData
     * calls onSaveParentInfoClicked on it once a form passes its checks.
     */
    EditParentInfoClickedListener listener;
    RecyclerView guardianRecycler;
    /**
     * The list given to setParentSaveListener, kept as that same reference rather than a copy. The
     * adapter displays it, the add dialog appends to it, photo changes overwrite an element's
     * avatar, and the next button sends it as the model's parent field.
     */
    ArrayList<GetEditProfilepageResponse.Parents> parents;
    /**
     * Built over parents in updateUi; the add dialog calls notifyDataSetChanged on it after each
     * append so the new row appears.
     */
    GuardianAdapter adapter;


    /**
     * The list is also serialized into the arguments under "item", but the list this fragment
     * edits is the one given to setParentSaveListener, which must be called before onCreateView
     * because updateUi iterates it.
     */
    public static Fragment newInstance(ArrayList<GetEditProfilepageResponse.Parents> parents) {
        Fragment fragment = new EditParentInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", parents);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the guardian list, the next button and the add-guardian button; each
        // later findViewById depends on those ids being in this layout.
        View view = inflater.inflate(R.layout.edit_profile_parent_info, container, false);
        guardianRecycler = view.findViewById(R.id.recycler_guardian);
        nextButton = view.findViewById(R.id.next6_btn);
        addGuardianButton = view.findViewById(R.id.add_guardian);
        // Submits the whole edit at once; nothing in this listener validates the list, and
        // editProfileData is not called on this path.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list replaces the model's parent field so the request carries added
                // guardians and changed avatars, together with whatever other fields the shared
                // model already holds.
                StudentProfileEditActivity.editProfileParentModel.parent = parents;
                // A Retrofit service is created for each click; enqueue sends the request
                // asynchronously and Retrofit on Android delivers onResponse or onFailure on the
                // main thread, so the callbacks may touch views and show dialogs.
                APIClient.getClient().create(ApiInterface.class).editProfile
                        (Constants.getHeaders(), StudentProfileEditActivity.editProfileParentModel).enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetProfileResponse>> call, Response<BaseResponse<GetProfileResponse>> response) {
                        // ShowDialog's hide is called first on each reply, before the check on the
                        // activity.
                        new ShowDialog(getActivity()).hide(true);
                        // If the fragment has been detached while the request was in flight,
                        // getActivity() returns null; every step below needs the activity, so the
                        // reply is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // Three outcomes are handled: a 2xx reply whose body says ok updates the
                        // cached user and confirms, a 2xx reply whose body is not ok shows the
                        // server's message, and any other status shows a toast. A 2xx reply with a
                        // null body shows nothing.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    // The cached login record's names are overwritten with the
                                    // names held in the shared model, and setUserInfo writes the
                                    // changed record back, so later reads of getUserInfo return
                                    // the edited names.
                                    SharedPreferenceManager preferenceManager = new SharedPreferenceManager
                                            (getActivity().getApplicationContext());
                                    BaseResponse<LoginResponse> loginResponse = preferenceManager.getUserInfo();
                                    LoginResponse data = loginResponse.getData();

                                    data.setFirstName(StudentProfileEditActivity.editProfileParentModel.firstName);
                                    data.setMiddleName(StudentProfileEditActivity.editProfileParentModel.middleName);
                                    data.setLastName(StudentProfileEditActivity.editProfileParentModel.lastName);
                                    preferenceManager.setUserInfo(loginResponse);

                                    // The dialog cannot be cancelled by back or an outside touch,
                                    // so the user has to press ok, which finishes the host
                                    // activity and ends the edit flow.
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("This update is subject to approval by the school.")
                                            .setCancelable(false)
                                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else {
                                    // The server rejected the edit: its message is shown and ok
                                    // only closes the dialog, leaving the user on this screen with
                                    // the list unchanged so they can correct it and press next
                                    // again.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Something is Wrong")
                                            .setMessage(response.body().getMessage())
                                            .setCancelable(false)
                                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            }
                        } else {
                            // A non-2xx reply carries its message in the error body, which gives the
                            // text for the toast.
                            Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GetProfileResponse>> call, Throwable
                            t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) {
                            return;
                        }
                        // Covers network errors and failures to convert the reply; appending an
                        // empty string turns a null message into the text "null" instead of
                        // passing null to the toast.
                        Toast.makeText(getActivity().getApplicationContext(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Opens a dialog with an empty guardian form; confirming it appends a new Parents entry to
        // the shared list.
        addGuardianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                AlertDialog dialog = builder.create();

                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.guardian_itemview, null);
                PopupWindow popupWindow = new PopupWindow(dialogView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                popupWindow.setAnimationStyle(R.style.MyAniam);
                // With cancel disabled, back and outside touches do nothing, so the dialog closes
                // only through the cancel image or a confirm that passes the checks.
                dialog.setCancelable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

                ImageView cancelButton = dialogView.findViewById(R.id.cancle_image);
                TextView confirmButton = dialogView.findViewById(R.id.remove_guardian);
                EditText firstName = dialogView.findViewById(R.id.g_full_name_parenttwo);
                EditText middleName = dialogView.findViewById(R.id.g_middle_name_parenttwo);
                EditText lastName = dialogView.findViewById(R.id.g_last_name_parenttwo);
                EditText homeAddress = dialogView.findViewById(R.id.g_home_address_parenttwo);
                EditText phoneNumber = dialogView.findViewById(R.id.g_phone_number_parenttwo);
                EditText email = dialogView.findViewById(R.id.g_email_address_parenttwo);

                Spinner relationSpinner = dialogView.findViewById(R.id.relation_guardian);
                RelativeLayout removeBtn = dialogView.findViewById(R.id.removeBtn);
                // The remove row, the cancel image and the confirm label are set up here for
                // adding a new guardian.
                removeBtn.setVisibility(View.VISIBLE);

                // The shared guardianImage field is pointed at this dialog's image view so that a
                // later camera or gallery result draws into the open dialog.
                guardianImage = dialogView.findViewById(R.id.imageGuardian);
                guardianImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tells onActivityResult and the Picasso target that the coming photo
                        // belongs to this dialog, so it is drawn into guardianImage and stored in
                        // guardianNewImage instead of going to a list row.
                        photoForNewGuardian = true;
                        showProfilepicSelectionOptionDialog();
                    }
                });
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setText("Add Guardian");
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First name, last name, home address, phone number and a chosen photo are
                        // required; middle name and email are optional here and get no format
                        // check. For example, a form with all four text fields filled but no photo
                        // goes to the else branch, which marks no field and only shows the image
                        // toast.
                        if (firstName.getText() != null && !firstName.getText().toString().equals("")
                                && lastName.getText() != null && !lastName.getText().toString().equals("")
                                && homeAddress.getText() != null && !homeAddress.getText().toString().equals("")
                                && phoneNumber.getText() != null && !phoneNumber.getText().toString().equals("")
                                && !guardianNewImage.equals("") && guardianNewImage != null) {

                            // The texts are copied into the fragment's fName to eMail fields and
                            // passed from there to the Parents constructor below.
                            fName = firstName.getText().toString();
                            mName = middleName.getText().toString();
                            lName = lastName.getText().toString();
                            hAddress = homeAddress.getText().toString();
                            pNumber = phoneNumber.getText().toString();
                            eMail = email.getText().toString();
                            dialog.dismiss();

                            // Only the exact selections "father" and "mother" are kept; any other
                            // spinner label becomes "guardian". A selection of "uncle", for
                            // example, is passed raw as the second constructor argument and as
                            // "guardian" in the last one.
                            String relationShip = relationSpinner.getSelectedItem().equals("father") ? "father" :
                                    relationSpinner.getSelectedItem().equals("mother") ? "mother" : "guardian";

                            // The first argument is the four-character string "null", not a null
                            // reference.
                            parents.add(new GetEditProfilepageResponse.Parents("null", relationSpinner.getSelectedItem().toString(),
                                    guardianNewImage, fName, mName,
                                    lName, pNumber,
                                    eMail, hAddress, relationShip));

                            // The adapter was built over the same list object, so notifying it is
                            // enough to show the appended row; the scroll then moves toward the
                            // end of the list where that row sits.
                            adapter.notifyDataSetChanged();

                            guardianRecycler.getLayoutManager()
                                    .smoothScrollToPosition(guardianRecycler,
                                            new RecyclerView.State(),
                                            guardianRecycler.getAdapter().getItemCount());
                        } else {
                            // Each empty required field gets its own error marker, so several can
                            // show at once; the photo has no text field to mark, so its absence is
                            // reported with a toast.
                            if (firstName.getText() == null || firstName.getText().toString().equals(""))
                                firstName.setError("Enter Name");
                            if (lastName.getText() == null || lastName.getText().toString().equals(""))
                                lastName.setError("Enter last name");
                            if (homeAddress.getText() == null || homeAddress.getText().toString().equals(""))
                                homeAddress.setError("Enter home address");
                            if (phoneNumber.getText() == null || phoneNumber.getText().toString().equals(""))
                                phoneNumber.setError("Enter phone number");
                            // A photo taken or picked from the dialog's image fills
                            // guardianNewImage.
                            if (guardianNewImage.equals("") || guardianNewImage == null) {
                                Toast.makeText(getActivity(), "please select an image", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the dialog discards what was typed; nothing has been added to
                        // the list at this point.
                        dialog.dismiss();
                    }
                });
                // The inflated form becomes the dialog's content before it is shown; the dialog
                // from create() has no title or buttons of its own.
                dialog.setView(dialogView);
                dialog.show();
            }
        });
        // Runs on every view creation, so when the view is rebuilt a new adapter is made over the
        // same parents list and earlier additions still appear.
        updateUi();
        return view;
    }

    /**
     * Points at the image view of the most recently opened add-guardian dialog; each opening of
     * that dialog reassigns it.
     */
    CircleImageView guardianImage;
    /** Whether the photo being picked is the add-guardian dialog's (else the selected row's). */
    boolean photoForNewGuardian;
    /**
     * Replaced on each photo load, so only the most recent request's target is held.
     */
    Target photoTarget;

    /**
     * Offers camera, gallery or cancel. Callers set photoForNewGuardian, and for list rows
     * selectedPosition and selectedView, before calling, because the chosen photo comes back later
     * through onActivityResult, which reads those fields.
     */
    public void showProfilepicSelectionOptionDialog() {
        final CharSequence[] items = {"Take a Photo", "Choose From Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take a Photo")) {
                    // Without camera permission the fragment asks for it instead of opening the
                    // camera; onRequestPermissionsResult opens the camera once it is granted, so
                    // the user does not have to pick the option again.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                    } else {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With no output location given, ACTION_IMAGE_CAPTURE returns only a small
                        // thumbnail bitmap in the "data" extra, which onActivityResult reads.
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                } else if (items[item].equals("Choose From Gallery")) {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);
                }

                // Lists set with setItems close the dialog after any item is clicked, so all three
                // choices end with the chooser gone.
                if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * The three codes are distinct so that onActivityResult and onRequestPermissionsResult can
     * tell a gallery pick, a camera shot and a permission answer apart.
     */
    private static final int PICK_PHOTO_FOR_AVATAR = 22;
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    Intent intent;

    /**
     * Only the camera permission request is handled here. grantResults can be empty when the
     * request is interrupted, hence the length check before reading its first element.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Opens the camera straight after the grant, completing the "Take a Photo" choice
                // that triggered the request.
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                Toast.makeText(getActivity(), "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Both sources are turned into a Uri so one Picasso path handles them; a cancelled pick, a
     * cancelled shot or any other request code leaves uri null and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == getActivity().RESULT_OK) {
            // A successful result can still come without an intent, and then there is no URI to
            // read.
            if (data == null) {
                return;
            }
            // A gallery result for a list row (the row last recorded by onImageClick) shows there
            // at once; one for the add-guardian dialog goes to the dialog below.
            uri = data.getData();
            if (!photoForNewGuardian)
                ((GuardianAdapter) guardianRecycler.getAdapter()).setImageUri(selectedPosition, uri);
        } else if (requestCode == CAMERA_REQUEST && resultCode == getActivity().RESULT_OK) {
            // The camera's thumbnail is a Bitmap stored under the "data" extra of the returned
            // intent.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 70, bytes);
            // getImageUri stores the thumbnail in the shared image store so it gets a URI Picasso
            // can load like a gallery pick.
            uri = getImageUri(Constants.context, photo);
        }
        if (uri != null) {
            // The thumbnail is written to the media store and reloaded through Picasso to scale it
            // to 300x300 before encoding (a gallery pick too).
            // Picasso keeps a Target only weakly: the field holds it until the photo arrives.
            Picasso.get().load(uri).resize(300, 300)
                    .into(photoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The 300x300 bitmap is encoded as PNG and then as base64.
                            // Base64.NO_PADDING drops the trailing '=' characters: 10 bytes give
                            // 14 characters instead of 16. Without NO_WRAP the encoder also
                            // inserts a line break every 76 output characters.
                            byte[] imageData = toPngBytes(bitmap);
                            String image = "data:image/jpg;base64," + Base64.encodeToString(imageData, Base64.NO_PADDING);
                            // The photo of the guardian being added, or a row's new photo, which
                            // the save sends with that row.
                            if (photoForNewGuardian) {
                                // The dialog shows the photo at once, and filling guardianNewImage
                                // lets the dialog's confirm check pass.
                                guardianImage.setImageBitmap(bitmap);
                                guardianNewImage = image;
                            } else {
                                // selectedPosition indexes parents directly, so it must still
                                // match the row that was tapped; adding a guardian only appends,
                                // which leaves earlier indexes valid.
                                selectedView.setImageBitmap(bitmap);
                                parents.get(selectedPosition).avatar = image;
                            }
                        }

                        // A failed load leaves both the images and the stored strings unchanged.
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }
    }

    /**
     * Saves the bitmap into the device's shared image store with the title "Title" through
     * MediaStore.Images.Media.insertImage and returns the content URI it reports, so the photo
     * also appears among the user's pictures.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(requireActivity().getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Needs no fragment state. PNG is lossless, so Bitmap.compress ignores the quality value of 90
     * for this format.
     */
    public static byte[] toPngBytes(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    //    parents code ---------------------------------------
    EditText motherFirstName, motherMiddleName, motherLastName, motherEmail, motherHomeAddress, motherPhoneNumber;
    /**
     * Read by editProfileData: case 0 reads the father fields, case 1 the mother fields, case 2
     * both, and case 3 the guardian fields.
     */
    EditText fatherFirstName, fatherMiddleName, fatherLastName, fatherEmail, fatherHomeAddress, fatherPhoneNumber;
    EditText guardianFirstName, guardianMiddleName, guardianLastName, guardianEmail, guardianHomeAddress, guardianPhoneNumber;
    TextView addGuardian;
    LinearLayout fathercontainer, mothercontainer, guardiancontainer;
    /**
     * Rebuilt by updateUi from parents on each view creation.
     */
    ArrayList<GetEditProfilepageResponse.Parents> guardian;
    /**
     * Hold the add dialog's texts between reading them and building the new Parents entry.
     */
    String fName, mName, lName, hAddress, pNumber, eMail;
    /**
     * Labels listed by the stay-with popup in showStayWithDropDown; an item tap there reads
     * parentsList.get(3), so the list must have at least four entries.
     */
    List<String> parentsList;

    /**
     * Chooses which editProfileData case runs: 0 father, 1 mother, 2 both, 3 guardian, the same
     * numbering showFormBaseOnWhoSelection uses; -1 skips all of them. It starts at the guardian
     * form.
     */
    private int selectedForm = 3;
    private TextView guardianRelation;
    TextView stayWith;
    /**
     * Set by onImageClick to the tapped row's index and image view; the Picasso target writes the
     * new avatar through them.
     */
    int selectedPosition;
    CircleImageView selectedView;

    /**
     * Copies the visible form into the shared model, then calls the listener only if the checks
     * pass.
     */
    private void editProfileData() {
        // A value of -1 means no form is chosen, so nothing is copied and the listener is not
        // called.
        if (selectedForm != -1) {
            switch (selectedForm) {
                // Mother only. The chain stops at the first false check, so at most one validator
                // toast appears, and a failed email check is followed by the "Fill all Fields"
                // toast as well. Name checks come next, then the phone length: "5551234567" has 10
                // characters and passes, while a 9-character number gets the phone toast.
                case 1:
                    StudentProfileEditActivity.editProfileParentModel.motherFirstName = motherFirstName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherMiddleName = motherMiddleName.getText() != null ?
                            motherMiddleName.getText().toString() : "";
                    StudentProfileEditActivity.editProfileParentModel.motherLastName = motherLastName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherEmail = motherEmail.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherAddress = motherHomeAddress.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherPhoneNo = motherPhoneNumber.getText().toString();
                    if (StudentProfileEditActivity.editProfileParentModel.motherFirstName != null &&
                            StudentProfileEditActivity.editProfileParentModel.motherLastName != null &&
                            StudentProfileEditActivity.editProfileParentModel.motherEmail != null
                            && StudentProfileEditActivity.editProfileParentModel.motherAddress != null &&
                            !TextUtils.isEmpty(motherHomeAddress.getText().toString()) &&
                            StudentProfileEditActivity.editProfileParentModel.motherAddress != null &&
                            validateEmailformother() && StudentProfileEditActivity.editProfileParentModel.motherPhoneNo != null) {
                        if (validateMotherFirstName() && validateMotherLastName() && validateMiddlenameformother()) {
                            if (StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 11 || StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 10) {
                                listener.onSaveParentInfoClicked();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Both parents are copied and checked in a single chain; when it passes, the
                // mother's phone number must have 10 or 11 characters before the listener is
                // called.
                case 2:
                    StudentProfileEditActivity.editProfileParentModel.motherFirstName = motherFirstName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherMiddleName = motherMiddleName.getText() != null ? motherMiddleName.getText().toString() : "";
                    StudentProfileEditActivity.editProfileParentModel.motherLastName = motherLastName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherEmail = motherEmail.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherAddress = motherHomeAddress.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.motherPhoneNo = motherPhoneNumber.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherFirstName = fatherFirstName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherMiddleName = fatherMiddleName.getText() != null ?
                            fatherMiddleName.getText().toString() : "";
                    StudentProfileEditActivity.editProfileParentModel.fatherLastName = fatherLastName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherEmail = fatherEmail.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherAddress = fatherHomeAddress.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo = fatherPhoneNumber.getText().toString();
                    if (StudentProfileEditActivity.editProfileParentModel.fatherFirstName != null &&
                            validateFatherFirstName() && StudentProfileEditActivity.editProfileParentModel.fatherLastName != null &&
                            validateFatherLastName() && validateMiddlenameforfather() && StudentProfileEditActivity.editProfileParentModel.fatherEmail != null
                            && StudentProfileEditActivity.editProfileParentModel.fatherAddress != null && !TextUtils.isEmpty(fatherHomeAddress.getText().toString())
                            && StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo != null && validateEmailforfather()
                            && StudentProfileEditActivity.editProfileParentModel.motherFirstName != null && validateMotherFirstName()
                            && StudentProfileEditActivity.editProfileParentModel.motherLastName != null && validateFatherLastName() && validateMiddlenameformother()
                            && StudentProfileEditActivity.editProfileParentModel.motherEmail != null && validateEmailformother()
                            && StudentProfileEditActivity.editProfileParentModel.motherAddress != null && !TextUtils.isEmpty(fatherHomeAddress.getText().toString())
                            && StudentProfileEditActivity.editProfileParentModel.motherPhoneNo != null) {

                        if (StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 11 ||
                                StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 10) {
                            listener.onSaveParentInfoClicked();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Guardian form: the relation comes from the guardianRelation text view, and this
                // case has no phone length rule, so the listener is called as soon as the chain
                // passes.
                case 3:
                    StudentProfileEditActivity.editProfileParentModel.guardianFirstName = guardianFirstName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.guardianMiddleName = guardianMiddleName.getText() != null ? guardianMiddleName.getText().toString() : "";
                    StudentProfileEditActivity.editProfileParentModel.guardianLastName = guardianLastName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.guardianEmail = guardianEmail.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.guardianAddress = guardianHomeAddress.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.guardianPhoneNo = guardianPhoneNumber.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.guardianRelation = guardianRelation.getText().toString();

                    if (StudentProfileEditActivity.editProfileParentModel.guardianFirstName != null &&
                            validateGuardianFirstName() && StudentProfileEditActivity.editProfileParentModel.guardianLastName != null &&
                            validateGuardianLastName() && validateMiddlenameforguardian() && StudentProfileEditActivity.editProfileParentModel.guardianAddress != null
                            && StudentProfileEditActivity.editProfileParentModel.guardianPhoneNo != null && validateEmailforguardian() && StudentProfileEditActivity.editProfileParentModel.guardianAddress != null
                            && !TextUtils.isEmpty(guardianHomeAddress.getText().toString()) && StudentProfileEditActivity.editProfileParentModel.guardianRelation != null) {
                        listener.onSaveParentInfoClicked();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Father only; it mirrors case 1 with the father fields, including the 10 or 11
                // character phone rule.
                case 0:
                    StudentProfileEditActivity.editProfileParentModel.fatherFirstName = fatherFirstName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherMiddleName = fatherMiddleName.getText() != null ? fatherMiddleName.getText().toString() : "";
                    StudentProfileEditActivity.editProfileParentModel.fatherLastName = fatherLastName.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherEmail = fatherEmail.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherAddress = fatherHomeAddress.getText().toString();
                    StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo = fatherPhoneNumber.getText().toString();
                    if (StudentProfileEditActivity.editProfileParentModel.fatherFirstName != null &&
                            StudentProfileEditActivity.editProfileParentModel.fatherLastName != null
                            && StudentProfileEditActivity.editProfileParentModel.fatherEmail != null
                            && StudentProfileEditActivity.editProfileParentModel.fatherAddress != null && validateEmailforfather()
                            && !TextUtils.isEmpty(fatherHomeAddress.getText().toString()) && StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo != null) {
                        if (validateFatherFirstName() && validateFatherLastName() && validateMiddlenameforfather()) {
                            if (StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo.length() == 11 || StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo.length() == 10) {
                                listener.onSaveParentInfoClicked();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Each validator shows its own toast before returning false, so inside the && chains of
     * editProfileData the order of the calls decides which message the user sees.
     */
    private boolean validateEmailforfather() {
        if (!TextValidator.validateEmail(fatherEmail.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid Email", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateEmailformother() {
        if (!TextValidator.validateEmail(motherEmail.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid Email", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateEmailforguardian() {
        if (!TextValidator.validateEmail(guardianEmail.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid Email", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateMotherFirstName() {
        if (!TextValidator.validateName(motherFirstName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateMotherLastName() {
        if (!TextValidator.validateName(motherLastName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty middle name passes without calling TextValidator, since the field is optional; only
     * non-empty text is checked with validateName.
     */
    private boolean validateMiddlenameforfather() {
        if (!TextUtils.isEmpty(fatherMiddleName.getText().toString())) {
            if (!TextValidator.validateName(fatherMiddleName.getText().toString())) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private boolean validateMiddlenameformother() {
        if (!TextUtils.isEmpty(motherMiddleName.getText().toString())) {
            if (!TextValidator.validateName(motherMiddleName.getText().toString())) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private boolean validateMiddlenameforguardian() {
        if (!TextUtils.isEmpty(guardianMiddleName.getText().toString())) {
            if (!TextValidator.validateName(guardianMiddleName.getText().toString())) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private boolean validateFatherFirstName() {
        if (!TextValidator.validateName(fatherFirstName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateFatherLastName() {
        if (!TextValidator.validateName(fatherLastName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateGuardianFirstName() {
        if (!TextValidator.validateName(guardianFirstName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean validateGuardianLastName() {
        if (!TextValidator.validateName(guardianLastName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the stay-with choices in a popup under the stayWith view; the keyboard is hidden first
     * so it does not cover the list.
     */
    private void showStayWithDropDown() {
        // Hides the soft keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        // Being focusable lets the popup take key input, so the back key closes it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);


        RecyclerView recList = popupView.findViewById(R.id.recycler_view);
        recList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recList.setHasFixedSize(true);

        // StringCustomAdapter renders parentsList as rows; RecyclerItemClickListener below turns
        // touches on those rows into item clicks.
        StringCustomAdapter stayWithAdapter = new StringCustomAdapter(getActivity(), parentsList);
        recList.setAdapter(stayWithAdapter);

        recList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popupWindow.dismiss();
                showFormBaseOnWhoSelection(3);

                stayWith.setText(parentsList.get(3));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(stayWith);
    }

    /**
     * Records in the shared model whom the student stays with and shows the matching form
     * containers: 0 father, 1 mother, 2 "both" with father and mother visible, 3 guardian. Any
     * other value changes nothing.
     */
    private void showFormBaseOnWhoSelection(int pos) {
        if (pos == 0) {
            StudentProfileEditActivity.editProfileParentModel.stayWith = "father";
            mothercontainer.setVisibility(View.GONE);
            fathercontainer.setVisibility(View.VISIBLE);
            guardiancontainer.setVisibility(View.GONE);
        } else if (pos == 1) {
            StudentProfileEditActivity.editProfileParentModel.stayWith = "mother";
            mothercontainer.setVisibility(View.VISIBLE);
            fathercontainer.setVisibility(View.GONE);
            guardiancontainer.setVisibility(View.GONE);
        } else if (pos == 2) {
            StudentProfileEditActivity.editProfileParentModel.stayWith = "both";
            mothercontainer.setVisibility(View.VISIBLE);
            fathercontainer.setVisibility(View.VISIBLE);
            guardiancontainer.setVisibility(View.GONE);
        } else if (pos == 3) {
            StudentProfileEditActivity.editProfileParentModel.stayWith = "guardian";
            mothercontainer.setVisibility(View.GONE);
            fathercontainer.setVisibility(View.GONE);
            guardiancontainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateUi() {
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        BaseResponse<LoginResponse> loginResponse = preferenceManager.getUserInfo();
        LoginResponse model = loginResponse.getData();

        // The fragment is passed as the adapter's OnImageClickListener, which routes photo taps to
        // onImageClick.
        adapter = new GuardianAdapter(parents, this);
        guardianRecycler.setHasFixedSize(true);
        guardianRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        guardianRecycler.setAdapter(adapter);

        // A new list is created at each match, so guardian ends up holding only the last entry
        // whose relation is "guardian"; if there is none it keeps its previous value. For
        // relations father, guardian, guardian it holds the third entry.
        for (int i = 0; i < parents.size(); i++) {
            if (parents.get(i).getRelation().equals("guardian")) {
                guardian = new ArrayList<>();
                guardian.add(parents.get(i));
            }
        }
    }

    /**
     * Stores the listener and the list reference; the list is what onCreateView binds, so this
     * must be called before the view is created.
     */
    public void setParentSaveListener(EditParentInfoClickedListener listener,
                                      ArrayList<GetEditProfilepageResponse.Parents> parents) {
        this.listener = listener;
        this.parents = parents;
    }

    /**
     * Writes the same field as setParentSaveListener; whichever setter is called last decides
     * which listener is used.
     */
    public void setParentBackListener(EditParentInfoClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Callback to the host: onSaveParentInfoClicked is called after the form passes validation.
     */
    public interface EditParentInfoClickedListener {
        /**
         * Called by editProfileData after the chosen form's copy and checks succeed; the model
         * already holds the copied values when it runs.
         */
        void onSaveParentInfoClicked();

        void onBackClicked();
    }

    @Override
    public void onImageClick(CircleImageView circleImageView, int pos) {
        // The view and index are kept so the Picasso target can update this row's image and its
        // avatar once the photo arrives; clearing photoForNewGuardian sends the result to the row
        // rather than the add dialog.
        this.selectedView = circleImageView;
        this.selectedPosition = pos;
        photoForNewGuardian = false;
        showProfilepicSelectionOptionDialog();
    }
}
