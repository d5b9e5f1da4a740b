/*
 * Shows a full-screen splash while it decides where to send the user. checking() first hides the
 * content and shows the network-error panel if there is no connection. Otherwise it branches on
 * local state. A first launch opens IntroActivity after a two-second pause, and a logged-out user
 * gets LoginActivity after the same pause. A logged-in user's record is fetched by phone number,
 * and the server's status picks BlockActivity, MainActivity or LoginActivity. A failed fetch shows
 * the error panel with server-specific text, and retry() runs the whole check again, since
 * checking() resets the panel visibility each time.
 */
package com.lanveno.eventlover.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.eventlover.BlockActivity;
import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Only one of these two panels is visible at a time: developerContent while checking or
     * navigating, networkError after no connection or a failed server call.
     */
    RelativeLayout developerContent, networkError;
    ProgressBar progressBar;
    private Api apiInterface;
    TextView noNetworkText, noNetworkExplain;
    Button retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the title and
        // full-screen setup come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        developerContent = findViewById(R.id.developerContent);
        networkError = findViewById(R.id.networkError);
        noNetworkText = findViewById(R.id.noNetworktText);
        noNetworkExplain = findViewById(R.id.noNetworkExplain);
        progressBar = findViewById(R.id.progressBar);
        retry = findViewById(R.id.btRetry);
        // Sets an initial state that checking() immediately reapplies. The views must be looked up
        // before the call because checking() toggles them.
        developerContent.setVisibility(View.VISIBLE);
        networkError.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        checking();
    }

    /**
     * Each call starts from the loading state, so a retry after an error hides the error panel
     * again before deciding anything.
     */
    public void checking() {
        developerContent.setVisibility(View.VISIBLE);
        networkError.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences mPrefs = getSharedPreferences("firstTimeInstall", MODE_PRIVATE);
        Connection connection = new Connection(SplashScreenActivity.this);
        if (!connection.isConnected()) {
            progressBar.setVisibility(View.GONE);
            developerContent.setVisibility(View.INVISIBLE);
            networkError.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            developerContent.setVisibility(View.VISIBLE);
            networkError.setVisibility(View.INVISIBLE);
            // getInt returns the -1 default when the key is absent, which is treated as a first
            // launch. Nothing in this class writes the key.
            if (mPrefs.getInt("isFirstTime", -1) == -1) {
                // The background thread sleeps 2000 ms so the splash stays visible for about two
                // seconds before the intro opens.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(2000);
                            Intent i = new Intent(SplashScreenActivity.this, IntroActivity.class);
                            // NEW_TASK together with CLEAR_TASK wipes the existing task, so
                            // pressing back from the next screen does not return to the splash.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            } else {
                if (SharedPrefManaager.getmInstance(SplashScreenActivity.this).isLoggedIn()) {
                    // The phone number of the stored user is the key the server lookup uses.
                    String phoneNumber = SharedPrefManaager.getmInstance(this).getUser().getPhone();
                    apiInterface = RetrofitClient.getApiClient().create(Api.class);
                    Call<LoginResponse> callResult = apiInterface.getUserInfo(phoneNumber);
                    callResult.enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            // Retrofit leaves body() null for unsuccessful HTTP responses. This
                            // routes them to onFailure with the HTTP message so the user sees the
                            // same error panel as for a transport failure.
                            if (response.body() == null) {
                                onFailure(call, new Throwable(response.message()));
                                return;
                            }
                            LoginResponse loginResponse = response.body();
                            // Status 1 means blocked and opens BlockActivity with the user id,
                            // type 0 and a message. Status 0 means active. Any other status sends
                            // the user to login.
                            if (loginResponse.getStatus() == 1) {
                                progressBar.setVisibility(View.GONE);
                                Intent goBlockIntent = new Intent(SplashScreenActivity.this, BlockActivity.class);
                                goBlockIntent.putExtra("user_id", loginResponse.getUser().getUser_id());
                                goBlockIntent.putExtra("type", 0);
                                goBlockIntent.putExtra("message","Your account is blocked");
                                goBlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(goBlockIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else if (loginResponse.getStatus() == 0) {
                                // The server's copy of the user replaces the stored one before
                                // MainActivity opens, so later screens read fresh data.
                                SharedPrefManaager.getmInstance(SplashScreenActivity.this).saveUser(loginResponse.getUser());
                                progressBar.setVisibility(View.GONE);
                                Intent goMainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                goMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(goMainIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }else {
                                progressBar.setVisibility(View.GONE);
                                Intent goLoginIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                goLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(goLoginIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            developerContent.setVisibility(View.INVISIBLE);
                            noNetworkText.setText("Unable to connect to server");
                            noNetworkExplain.setText("Somthing seems to be wrong.");
                            networkError.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // A stored login flag that is false after the first launch leads to
                    // LoginActivity, after the same two-second pause as the intro branch.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(2000);
                                Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();

                }
            }
        }
    }

    /**
     * The View parameter matches the signature a layout android:onClick attribute requires. The
     * method just reruns the full check.
     */
    public void retry(View view) {
        checking();
    }
}
