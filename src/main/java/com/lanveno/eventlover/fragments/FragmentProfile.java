/*
 * Shows the signed-in user's profile and lets that user edit it. onCreateView reads the stored
 * User once into fields, fills the labels and loads the photo, then getFollowers fetches follower
 * and following counts while a shimmer placeholder hides the count row. Editing runs through a
 * dialog that validates name, email and location, sends them with the other stored fields to the
 * server, and saves the returned user on success. Changing the picture goes through a permission
 * check, the crop activity and onActivityResult, then a multipart upload; the returned URL is
 * saved, shown and passed to the host activity through ProfileInterface.
 */
package com.lanveno.eventlover.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lanveno.eventlover.PhotoViewActivity;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.activities.PasswordVerifyActivity;
import com.lanveno.eventlover.activities.SettingsActivity;
import com.lanveno.eventlover.activities.ViewFollowersActivity;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.FollowCount;
import com.lanveno.eventlover.models.LoginResponse;
import com.lanveno.eventlover.models.User;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds view references and a snapshot of the stored user taken in onCreateView. The asynchronous
 * callbacks below write back into these fields, so the views must be bound before any request is
 * sent.
 */
public class FragmentProfile extends Fragment {
    CircleImageView profilePic;
    Button editProfile;
    TextView followers;
    TextView following;
    TextView userName;
    TextView userEmail;
    TextView userType;
    TextView userPhone;
    TextView userLocation;
    LinearLayout followersLayout;
    LinearLayout followingLayout;
    TextView organization;
    LinearLayout followLayout;
    ShimmerFrameLayout shimmerFrameLayout;
    ImageButton changeProfilePic;
    ImageView typeImage;
    /**
     * Recreated from RetrofitClient before every request in getFollowers and in the edit dialog,
     * so it holds whichever client was built last.
     */
    private Api apiInterface;
    int user_id;
    /**
     * Copied from the stored User in onCreateView. The edit dialog sends phone, type, post_status
     * and account_status unchanged. uploadImage replaces photo after a successful upload, so later
     * edits send the new picture URL.
     */
    String type,name,email,phone,location,photo,post_status,account_status;
    Toolbar toolbar;
    /**
     * Set from the crop result just before uploadImage runs, which builds the upload file from its
     * path.
     */
    Uri evImageUri;
    FollowCount followCount;
    /**
     * Last counts from getFollowers, passed to ViewFollowersActivity. They stay 0 until the first
     * response arrives, so a tap before then sends 0 for both.
     */
    int fwlers = 0,fwling = 0;
    /**
     * Keys into the default shared preferences; in this class only PREF_MAIL is read, by
     * readSettings.
     */
    public static final String PREF_PHONE_NUMBER = "phone_number_pref";
    public static final String PREF_MAIL = "mail_pref";
    public static final String PREF_CONTACT = "contact_pref";
    public static final String PREF_HELP = "help_pref";
    public static final String PREF_POLICY = "policy_pref";
    public static final String PREF_APP_INFO = "app_info_pref";
    public static final String PREF_VILLAGE = "village_pref";
    public static final String PREF_LANGUAGE = "language_pref";

    /**
     * The host activity implements this; uploadImage casts getActivity() to this type after a
     * successful upload, so a host that does not implement it makes that cast throw
     * ClassCastException.
     */
    public interface ProfileInterface{
        void updateIMG(String image);
    }

    public FragmentProfile() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment, so the profile menu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two password-protected actions both open PasswordVerifyActivity and differ only by
        // the integer "type" extra: 3 for the password item, 4 for the phone item. Unmatched items
        // go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_change_password:
                Intent intent1 = new Intent(getContext(), PasswordVerifyActivity.class);
                intent1.putExtra("type", 3);
                startActivity(intent1);
                return true;
            case R.id.action_Change_phoneNo:
                Intent intent2 = new Intent(getContext(), PasswordVerifyActivity.class);
                intent2.putExtra("type", 4);
                startActivity(intent2);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_profile, container, false);

        // The stored user is read once per view creation. Each field keeps the value read here,
        // except photo, which uploadImage later replaces.
        User user = SharedPrefManaager.getmInstance(getContext()).getUser();
        user_id = user.getUser_id();
        type = user.getType();
        name = user.getName();
        email = user.getEmail();
        phone = user.getPhone();
        location = user.getLocation();
        photo = user.getPhoto();
        post_status = user.getPost_status();
        account_status = user.getAccount_status();

        profilePic = v.findViewById(R.id.cirImageProfile);
        editProfile = v.findViewById(R.id.btEditProfile);
        followers = v.findViewById(R.id.tvFollowers);
        following = v.findViewById(R.id.tvFollowing);
        userName = v.findViewById(R.id.tvName);
        userEmail = v.findViewById(R.id.tvEmail);
        userType = v.findViewById(R.id.tvType);
        userPhone = v.findViewById(R.id.tvMobile);
        userLocation = v.findViewById(R.id.tvVillageorCity);
        followersLayout = v.findViewById(R.id.followersLayout);
        followingLayout = v.findViewById(R.id.followingLayout);
        organization = v.findViewById(R.id.tvOrganization);
        followLayout = v.findViewById(R.id.followLayout);
        shimmerFrameLayout = v.findViewById(R.id.shimmerLayout);
        typeImage = v.findViewById(R.id.userTypeImage);
        changeProfilePic = v.findViewById(R.id.profilePicChange);



        userName.setText(name);
        // The stored number is shown with a fixed +91 prefix, so a stored 12345 appears as
        // +9112345.
        userPhone.setText("+91" + phone);
        userEmail.setText(email);
        userLocation.setText(location);
        // type is compared as a string. "0" hides the organization label and shows Person; "1"
        // shows the label and Organization. Any other value leaves the layout defaults in place,
        // and a null type throws NullPointerException here.
        if(type.equals("0")){
            organization.setVisibility(View.INVISIBLE);
            userType.setText("Person");
            typeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_person_blue_24dp));
        }

        if(type.equals("1")) {
            organization.setVisibility(View.VISIBLE);
            userType.setText("Organization");
            typeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_stars));
        }

        // Picasso loads the photo URL asynchronously, showing the progress animation until it
        // arrives and scaling the image to fit inside the circular view.
        Picasso.with(getContext())
                .load(photo)
                .fit()
                .centerInside()
                .placeholder(R.drawable.progress_animation)
                .into(profilePic);

        // Started here and again in onResume, so on first display two count requests run and
        // whichever answers last sets the numbers.
        getFollowers();

        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),ViewFollowersActivity.class);
                intent.putExtra("followers",fwlers);
                intent.putExtra("following",fwling);
                // The request extra picks the list in ViewFollowersActivity: 0 from the followers
                // row, 1 from the following row. Both rows also pass the current counts.
                intent.putExtra("request",0);
                startActivity(intent);
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),ViewFollowersActivity.class);
                intent.putExtra("followers",fwlers);
                intent.putExtra("following",fwling);
                intent.putExtra("request",1);
                startActivity(intent);
            }
        });

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        changeProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCropImageActivity();
            }
        });
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                // Passes the photo field, which uploadImage updates, and the name field, which the
                // edit dialog does not update. After an edit the title therefore stays the name
                // read in onCreateView.
                intent.putExtra("url", photo);
                intent.putExtra("title", name);
                startActivity(intent);
            }
        });


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request code is handled. A cancelled crop, or a result for request 31 from
        // the settings screen, falls through without action.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // The cropped file URI is stored before uploadImage, which reads it.
                evImageUri = result.getUri();
                uploadImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The crop error itself is not shown; the user sees only the generic message.
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the placeholder animation stopped in onPause, then fetches the counts again
        // each time the fragment returns to the foreground.
        shimmerFrameLayout.startShimmer();
        getFollowers();
    }

    @Override
    public void onPause() {
        super.onPause();
        shimmerFrameLayout.stopShimmer();
    }

    public void readSettings(View view) {
        // Reads the saved mail preference, defaulting when none is stored, and shows it in a long
        // toast.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String mail = String.valueOf(prefs.getString(PREF_MAIL, ""));
        Toast.makeText(getContext(),"Mail:"+mail,Toast.LENGTH_LONG).show();
    }
    public void getFollowers(){
        // Hides the count row behind the shimmer placeholder. Both exit paths of the callback swap
        // them back and stop the animation.
        followLayout.setVisibility(View.INVISIBLE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        apiInterface.getFollowCount(user_id).enqueue(new Callback<FollowCount>() {
            @Override
            public void onResponse(Call<FollowCount> call, Response<FollowCount> response) {
                // The fragment may be detached before the reply arrives; returning here avoids
                // touching views and resources without an activity.
                if (getActivity() == null) {
                    return;
                }
                // Retrofit gives a null body for non-success HTTP replies, so that case goes to
                // onFailure with the HTTP message and shares its cleanup and toast.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                followCount = response.body();
                fwlers = followCount.getFollowers();
                fwling = followCount.getFollowing();
                followers.setText(String.valueOf(followCount.getFollowers()));
                following.setText(String.valueOf(followCount.getFollowing()));
                followLayout.setVisibility(View.VISIBLE);
                shimmerFrameLayout.setVisibility(View.INVISIBLE);
                shimmerFrameLayout.stopShimmer();
            }

            @Override
            public void onFailure(Call<FollowCount> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // The count row is shown again even on failure, keeping whatever numbers it held
                // before.
                followLayout.setVisibility(View.VISIBLE);
                shimmerFrameLayout.setVisibility(View.INVISIBLE);
                shimmerFrameLayout.stopShimmer();
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }
    private void showDialog() {
        // Builds a fresh dialog on each call and fills it from the stored user rather than the
        // fragment fields, so it reflects the last saved edit.
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_edit_profile);
        final CircleImageView dProfilePic = dialog.findViewById(R.id.cirProfilePic);
        final EditText dProfileName = dialog.findViewById(R.id.edFullName);
        final EditText dProfileEmail = dialog.findViewById(R.id.edEmail);
        final EditText dProfileLocation = dialog.findViewById(R.id.edLocation);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        Button cancel = dialog.findViewById(R.id.btCancel);
        Button update = dialog.findViewById(R.id.btUpdate);


        progressBar.setVisibility(View.INVISIBLE);
        final User user = SharedPrefManaager.getmInstance(getContext()).getUser();
        dProfileName.setText(user.getName());
        dProfileEmail.setText(user.getEmail());
        dProfileLocation.setText(user.getLocation());

        Picasso.with(getContext())
                .load(user.getPhoto())
                .fit()
                .centerInside()
                .placeholder(R.drawable.progress_animation)
                .into(dProfilePic);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is checked on each tap so all errors show at once. requiredfields
                // turns true if any check fails, and that blocks the request.
                boolean requiredfields=false;
                String name = dProfileName.getText().toString().trim();
                String email = dProfileEmail.getText().toString().trim();
                String loc = dProfileLocation.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    dProfileName.setError(getActivity().getResources().getString(R.string.FieldCantBeEmpty));
                    requiredfields=true;
                } else {
                    dProfileName.setError(null);
                }
                if (TextUtils.isEmpty(email)) {
                    dProfileEmail.setError(getActivity().getResources().getString(R.string.FieldCantBeEmpty));
                    requiredfields=true;
                }
                else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    dProfileEmail.setError(null);
                } else {
                    dProfileEmail.setError(getActivity().getResources().getString(R.string.PleaseEnterAValidEmailAddress));
                    requiredfields=true;
                }
                if (TextUtils.isEmpty(loc)){
                    dProfileLocation.setError(getActivity().getResources().getString(R.string.FieldCantBeEmpty));
                    requiredfields=true;
                }
                else {
                    dProfileLocation.setError(null);
                }

                if (requiredfields==false){
                    progressBar.setVisibility(View.VISIBLE);
                    apiInterface = RetrofitClient.getApiClient().create(Api.class);
                    // Only name, email and location come from the dialog. Phone, type, photo and
                    // the two status values are the fragment's fields, and the three privacy
                    // values come from the stored user, so the server receives the whole record
                    // each time.
                    apiInterface.updateUserByPhone(phone,email,name,loc,type,photo,post_status,account_status,user.getEmail_privacy(),user.getPhone_privacy(),user.getLocation_privacy()).enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (response.body() == null) {
                                onFailure(call, new Throwable(response.message()));
                                return;
                            }
                            LoginResponse loginResponse = response.body();
                            // Status 0 is the success branch: the returned user replaces the
                            // stored one and the three labels update. Any other status closes the
                            // dialog with the generic error, discarding the typed values.
                            if (loginResponse.getStatus()==0) {
                                SharedPrefManaager.getmInstance(getContext()).saveUser(loginResponse.getUser());
                                User user1 = loginResponse.getUser();
                                userName.setText(user1.getName());
                                userEmail.setText(user1.getEmail());
                                userLocation.setText(user1.getLocation());
                                progressBar.setVisibility(View.GONE);
                                dialog.dismiss();
                                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SuccessfullyUpdated), Toast.LENGTH_SHORT).show();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                dialog.dismiss();
                                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            if (getActivity() == null) {
                                return;
                            }
                            progressBar.setVisibility(View.GONE);
                            dialog.dismiss();
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Not cancelable, so back presses and outside taps do not close it. Only Cancel or a
        // finished request closes it, and a failed validation keeps it open.
        dialog.setCancelable(false);
        dialog.show();
    }
    private void openCropImageActivity() {
        // Asks for storage read permission through Dexter before opening the cropper; the listener
        // decides whether the cropper opens.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                            Intent intent=CropImage.activity()
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .getIntent(getContext());
                            // Started from the fragment so the crop result returns to this
                            // fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                            startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                            // check for permanent denial of permission
                            if (response.isPermanentlyDenied()) {
                                // A denial that is not permanent does nothing, so the user can tap
                                // again to be asked again. A permanent one offers the app details
                                // settings screen, where the permission can be granted.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Permission Required");
                                builder.setMessage("Permission to access your device storage is required to pick image. Please go to settings to enable  permission to access storage");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        // Request code 31 is not matched in onActivityResult, so
                                        // returning from settings does not reopen the cropper; the
                                        // user must tap again.
                                        startActivityForResult(intent, 31);
                                    }
                                });
                                builder.setNegativeButton("Cancel", null);
                                builder.show();
                            }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continues straight to the system prompt without showing an
                            // explanation first.
                            token.continuePermissionRequest();
                    }
                }).check();
    }
    private void uploadImage() {
        // A non-cancelable horizontal dialog with maximum 100 shows the upload percentage and
        // blocks the screen until onResponse or onError dismisses it.
        final ProgressDialog loading = new ProgressDialog(getContext());
        loading.setMessage(getActivity().getResources().getString(R.string.UploadingPleaseWait));
        loading.setCancelable(false);
        loading.setMax(100);
        loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loading.show();
        // Builds the file from the URI path, which requires the crop result to be a file URI
        // pointing at local storage.
        File file = new File(evImageUri.getPath());
        // Sends a multipart upload to upload_profile_picture.php under the base URL, with the
        // image under "image" and the numeric user id as text under "user_id".
        AndroidNetworking.upload(RetrofitClient.getBaseUrl() + "upload_profile_picture.php")
                .addMultipartFile("image",file)
                .addMultipartParameter("user_id", String.valueOf(user_id))
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // The division is done in float before scaling: 512 of 2048 bytes gives
                        // 0.25, then 25. Integer division would give 0 until the last byte.
                        int progress = (int) ((bytesUploaded/(float)(totalBytes))*100);
                        loading.setProgress(progress);
                    }
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed first so the dialog closes even if parsing below throws.
                            loading.dismiss();
                            JSONObject obj = new JSONObject(response);
                            // The reply must be JSON with an integer status and a string message,
                            // plus photo when status is 0. A missing key or a non-JSON body lands
                            // in the JSONException branch with the generic upload error.
                            int status = obj.getInt("status");
                            String message = obj.getString("message");
                            if(status == 0){
                                String url = obj.getString("photo");
                                photo = url;
                                User user = SharedPrefManaager.getmInstance(getContext()).getUser();
                                // Copies the stored user field by field with only the photo URL
                                // replaced, following the constructor's argument order, then saves
                                // it as the new stored user.
                                User user1 = new User(
                                        user.getUser_id(),
                                        user.getEmail(),
                                        user.getPhone(),
                                        user.getName(),
                                        user.getLocation(),
                                        user.getType(),
                                        url,
                                        user.getPost_status(),
                                        user.getAccount_status(),
                                        user.getEmail_privacy(),
                                        user.getPhone_privacy(),
                                        user.getLocation_privacy());
                                SharedPrefManaager.getmInstance(getContext()).saveUser(user1);
                                Picasso.with(getContext())
                                        .load(url)
                                        .fit()
                                        .centerInside()
                                        .placeholder(R.drawable.progress_animation)
                                        .into(profilePic);
                                // Once the stored copy and the picture are updated, the server's
                                // message is shown and the host activity receives the new URL
                                // through ProfileInterface.
                                Toast.makeText(getContext(),message, Toast.LENGTH_SHORT).show();
                                ((ProfileInterface)getActivity()).updateIMG(url);
                            }
                            else {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.ErrorUploading), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // handle error
                        loading.dismiss();
                        // Logs the error and the raw response, then shows the generic upload
                        // message. The stored user and the photo field are unchanged.
                        Log.e("onFailure", String.valueOf(anError.fillInStackTrace()));
                        Log.d("onERROR Response:",String.valueOf(anError.getResponse()));
                        Toast.makeText(getContext(), getActivity().getResources().getString(R.string.ErrorUploading), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
