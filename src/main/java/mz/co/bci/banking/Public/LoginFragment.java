/*
 * Runs the public login screen. It reads a user id and password, posts them through a RoboSpice
 * manager, and on success copies server settings into ServiceInfoData and builds the session User.
 * It then either opens an SMS code dialog or goes to the private area. When BiometryValidator
 * reports support, a successful login can save the credentials as an Entity through
 * EntitiesFactor. A later biometric prompt fills those credentials back in and presses the sign-in
 * button, so both paths meet in the same click handler. A campaign list fetched on each resume
 * feeds an image pager, which is rebuilt whenever the individuals or corporate option is chosen.
 * Two static flags carry the state of a failed biometric login across calls until storeEntity
 * resets them.
 */
package mz.co.bci.banking.Public;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import mz.co.bci.R;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.components.Adapters.ImagePubsAdapter;
import mz.co.bci.components.Adapters.InfinitePagerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.ImageLoader.ImageCollection;
import mz.co.bci.components.Object.User;
import mz.co.bci.components.SmsTokenDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.PubsData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.exception.DecryptionException;
import mz.co.bci.jsonparser.Objects.CampaignList;
import mz.co.bci.jsonparser.Objects.Entity;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCampaignList;
import mz.co.bci.jsonparser.RequestObjects.RequestLogin;
import mz.co.bci.jsonparser.RequestObjects.RequestLoginAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.RequestObjects.RequestPublicInfo;
import mz.co.bci.jsonparser.Responseobjs.ResponseCampaignList;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogin;
import mz.co.bci.jsonparser.Responseobjs.ResponseLoginAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseServiceInfo;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.BiometryResponse;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.BiometryValidator;
import mz.co.bci.utils.EntitiesFactor;
import mz.co.bci.utils.ScreenDensityChecker;
import mz.co.bci.utils.SlideShowTimer;
import mz.co.bci.utils.UnitConverterClass;
import mz.co.bci.utils.main.DialogPopup;
import mz.co.bci.widget.InfiniteViewPager;

/**
 * Also acts as the SmsTokenDialogFragment callback target. The dialog it opens calls getLoginAuth
 * with the typed code, or doLogout, back on this fragment.
 */
public class LoginFragment extends Fragment implements
        SmsTokenDialogFragment.SmsTokenDialogInterface {

    private static final String TAG = "LoginFragment";
    /**
     * Started in onCreateView and stopped in onDestroy. Every request in this class goes through
     * it, and its listeners are called back on the main thread, which lets them touch views
     * directly.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private Resources resources;
    /**
     * Stays null until a campaign list arrives with no error type. createImageViewPager reads this
     * as one of its two signals that images can be shown.
     */
    private List<CampaignList> pubs = null;
    private View fragmentView;
    private ImageView imageViewDefault;
    private ViewPager imageViewPager;
    private Context context;
    private SlideShowTimer slideShowTimer = null;
    /**
     * Login kind sent with RequestLogin and stored in User and new Entity records. The click
     * handlers set 1 for individuals and 2 for corporate. It can also be overwritten from the
     * "bbox" preferences or from a chosen Entity's type.
     */
    private int currentLoginOptionSelected = 1;
    private View loginTypeOptionIndividuals;
    private View loginTypeOptionCorporate;
    private Button signinButton;
    private EditText secretKeyText;
    private EditText userIdText;
    private LinearLayout entityType;
    private PersistentData persistentData;
    private TextView useBiometryButton;
    /**
     * Captured in onResume. The show-password toggle reapplies this typeface and size after each
     * setInputType call, so the field keeps its look when the input type flips.
     */
    private Typeface secretTextTypeface;
    private float passwordTextTextSizeInSp;
    private EntitiesFactor entitiesFactor;
    private LinearLayout biometryLoginOptions;
    private LinearLayout passwordLoginOptions;
    private SmsTokenDialogFragment customDialogFragment;
    private KeyguardManager keyguardManager;
    /**
     * Holds the last successful login response between onRequestLoginComplete and storeEntity.
     * This matters because storeEntity can also run later from the device-credential result
     * callback, which receives no response of its own.
     */
    private ResponseLogin responseLogin;
    private FragmentActivity fragmentActivity;
    private BaseGetSpiceRequest<ResponseServiceInfo> serviceInfoSpiceRequest;
    /**
     * Static, so the value outlives this fragment instance. It becomes true once a biometric
     * prompt succeeds and goes back to false only in storeEntity's update branch.
     */
    private static boolean isBiometryLogin = false;
    //Check if biometry auth Failed
    private static boolean itsBiometryFailed = false;

    /**
     * Hides the soft keyboard using the window token of whichever view has focus. If nothing has
     * focus, it falls back to a new View so there is still a view to ask for a token. A missing
     * InputMethodManager skips the call.
     */
    private static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = activity.getCurrentFocus();
        if (v == null)
            v = new View(activity);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "LoginFragment onCreate");
        setHasOptionsMenu(true);
        this.fragmentActivity = getActivity();
        // Keeps the application context rather than the activity, so long-lived objects such as
        // EntitiesFactor do not hold the activity. requireNonNull throws at once if the fragment
        // is created while detached.
        this.context = Objects.requireNonNull(this.fragmentActivity).getApplicationContext();
        this.persistentData = PersistentData.getSingleton();
        entitiesFactor = new EntitiesFactor(context);
        //Clean Biometry Key Store Preferences
        SharedPreferences sharedPreferences = requireContext()
                .getSharedPreferences("biometricStorage", Context.MODE_PRIVATE);
        // Empties the "biometricStorage" preferences file each time the fragment is created. apply
        // writes asynchronously, so the clear is not guaranteed to be on disk when onCreate
        // returns.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * Saves the switch state on every toggle. onCreateView calls updatePrivacySwitchState first
     * and only then attaches this listener, so restoring the saved value does not fire a redundant
     * save.
     */
    private void handlePrivacySwitch() {
        Switch privacySwitch = (Switch) fragmentView.findViewById(R.id.privacySwitchButton);
        privacySwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            savePrivacySwitchState(isChecked);
        });
    }

    /**
     * Writes under the PRIVACY_SETTINGS file and SWITCH_STATE key. These are the same file and key
     * that updatePrivacySwitchState reads, with false as the default.
     */
    private void savePrivacySwitchState(boolean isChecked) {
        SharedPreferences preferences = context.getSharedPreferences(ActivitiesWorkFlow.PRIVACY_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ActivitiesWorkFlow.SWITCH_STATE, isChecked);
        editor.apply();
    }

    private void updatePrivacySwitchState() {
        SharedPreferences preferences = context.getSharedPreferences(ActivitiesWorkFlow.PRIVACY_SETTINGS, Context.MODE_PRIVATE);
        boolean isChecked = preferences.getBoolean(ActivitiesWorkFlow.SWITCH_STATE, false);
        Switch privacySwitch = fragmentView.findViewById(R.id.privacySwitchButton);
        privacySwitch.setChecked(isChecked);
    }

    /**
     * Both limits must hold. For example, 360 by 592 dp gives true and selects the adaptive
     * layout. A 411 by 731 dp screen fails on both width and height. A 360 by 640 dp screen passes
     * the width check but fails the height check, so it gets the normal layout.
     */
    private boolean isSmallDisplayScreen() {
        final Configuration configuration = getResources().getConfiguration();
        //noinspection RedundantIfStatement
        if (configuration.screenHeightDp <= 616 && configuration.screenWidthDp <= 360) return true;
        else return false;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID and stores it under "device" in the "Device" preferences.
     * The sign-in handler later checks that this value is non-empty. A SecurityException is
     * swallowed, which leaves whatever value was stored before.
     */
    @SuppressLint("HardwareIds")
    private void verifyLocationPermission() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        try {
            String android_id = Settings.Secure.getString(requireContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            editor.putString("device", android_id);
            editor.apply();
        } catch (SecurityException ex) {
            // Thrown if the permission is not granted
        }

    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Log.v(TAG, "LoginFragment onCreateView");
        // inflate fragment layout
        if (isSmallDisplayScreen()) {
            fragmentView = inflater.inflate(R.layout.login_fragment_layout_adaptive,
                    container, false);
        } else {
            fragmentView = inflater.inflate(R.layout.login_fragment_layout,
                    container, false);
        }
        // The inflater can return null here only in unusual cases; in that case the fragment has
        // no view and no listener is attached.
        if (null == fragmentView) {
            return null;
        }
        TextView tv;
        secretKeyText = fragmentView.findViewById(R.id.login_password);
        userIdText = fragmentView.findViewById(R.id.login_username);
        final Button button = fragmentView.findViewById(R.id.FingerprintBtn);
        tv = fragmentView.findViewById(R.id.portal_link);
        // Html.fromHtml turns the string resource into styled text, and LinkMovementMethod makes
        // any links in it respond to taps.
        tv.setText(Html.fromHtml(getString(R.string.sign_up_text_click)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        resources = getResources();
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showBiometryPrompt();
                }
            });
        }
        // Starts the manager only once. addListenerIfPending reattaches listeners to login or
        // campaign requests still running from an earlier instance, for example after a rotation.
        // Because LoginRequestListener also implements PendingRequestListener, it receives
        // onRequestNotFound when no login request is pending.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        spiceManager.addListenerIfPending(ResponseLogin.class, null,
                new LoginRequestListener());

        spiceManager.addListenerIfPending(ResponseCampaignList.class, null,
                new CampaignListRequestListener());

        userIdText.setSelection(0);
        secretKeyText.setSelection(0);
        secretKeyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the first touch, asks for the keyboard to stay visible and for the window to
                // pan rather than resize. Returning false lets the EditText still handle the touch
                // for focus and cursor placement.
                Objects.requireNonNull(fragmentActivity).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                );
                return false;
            }
        });

        userIdText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Objects.requireNonNull(fragmentActivity).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                );
                return false;
            }
        });
        secretKeyText.setSelection(0);
        //BEGIN SESSION STEPS
        verifyLocationPermission();
        signinButton = fragmentView.findViewById(R.id.buttonLogin);
        // Without biometry support the login goes out directly. With support, it needs both a
        // stored device id (read into deviceIMEI) and a secure keyguard before logging in. For
        // example, a supported device with a stored id but no screen lock gets the error_add_pin
        // popup. A supported device with no stored id gets error_no_device_id whatever its lock
        // state.
        signinButton.setOnClickListener(v -> {
            // Check if is a Biometry Supported Device
            SharedPreferences preferences = requireContext().getSharedPreferences("Device", Context.MODE_PRIVATE);
            String deviceIMEI = preferences.getString( "device", "");

            BiometryResponse bioResponse = new BiometryValidator().verifyBiometry(resources, fragmentActivity, false);

            if (!bioResponse.isStatus()) {
                getLogin();
            } else {
                keyguardManager =
                        (KeyguardManager) requireActivity().getSystemService(Activity.KEYGUARD_SERVICE);

                if (!deviceIMEI.isEmpty()) {
                    if (keyguardManager.isKeyguardSecure()) {
                        getLogin();
                    } else {
                        DialogPopup errorPopup = new DialogPopup(getActivity(),
                                getParentFragmentManager());

                        errorPopup.showError(
                                getResources().getString(R.string.error_add_pin), getContext());
                    }
                } else {
                    DialogPopup errorPopup = new DialogPopup(getActivity(),
                            getParentFragmentManager());

                    errorPopup.showError(
                            getResources().getString(R.string.error_no_device_id), getContext());
                }
            }
        });


        FrameLayout imageViewShowPassword = fragmentView
                .findViewById(R.id.login_password_toggle_show);
        // Press-and-hold reveal. ACTION_DOWN shows the text as a visible password and ACTION_UP
        // hides it again. Returning true on DOWN is what makes the view receive the matching UP.
        // The cursor is moved to the end after each change.
        imageViewShowPassword
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            secretKeyText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            secretKeyText.setTypeface(secretTextTypeface);
                            secretKeyText.setTextSize(passwordTextTextSizeInSp);
                            secretKeyText.setSelection(secretKeyText.getText()
                                    .length());
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            secretKeyText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            secretKeyText.setTypeface(secretTextTypeface);
                            secretKeyText.setTextSize(passwordTextTextSizeInSp);
                            secretKeyText.setSelection(secretKeyText.getText()
                                    .length());
                            return true;
                        }
                        return false;
                    }
                });

        loginTypeOptionIndividuals = fragmentView
                .findViewById(R.id.option_individuals);

        loginTypeOptionIndividuals.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting individuals sets the login kind, swaps the two option styles,
                        // and rebuilds the image pager, because ImageCollection is built with the
                        // current option.
                        currentLoginOptionSelected = 1;
                        updateLoginTypeOptions(loginTypeOptionIndividuals,
                                loginTypeOptionCorporate);
                        LoginFragment.this.createImageViewPager();
                    }
                });
        // The posted runnable runs after onCreateView returns, which is after hideBiometryOption
        // may have loaded the option from preferences. Replaying the click therefore applies the
        // right styling and pager. If the value is neither 1 nor 2, neither posted click fires.
        loginTypeOptionIndividuals.post(new Runnable() {
            @Override
            public void run() {
                if (currentLoginOptionSelected == 1) {
                    loginTypeOptionIndividuals.performClick();
                }
            }
        });

        loginTypeOptionCorporate = fragmentView
                .findViewById(R.id.option_corporate);

        loginTypeOptionCorporate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps as the individuals option, with value 2 and the two views in
                        // reversed roles.
                        currentLoginOptionSelected = 2;
                        updateLoginTypeOptions(loginTypeOptionCorporate,
                                loginTypeOptionIndividuals);
                        LoginFragment.this.createImageViewPager();
                    }
                });
        loginTypeOptionCorporate.post(() -> {
            if (currentLoginOptionSelected == 2) {
                loginTypeOptionCorporate.performClick();
            }
        });

        imageViewDefault = (ImageView) fragmentView
                .findViewById(R.id.imageViewDefault);

        imageViewPager = (ViewPager) fragmentView
                .findViewById(R.id.imagePager);

        // These two panels are toggled together in several places below. The biometry panel holds
        // the access code button, and the password panel holds the user id and password fields.
        biometryLoginOptions = (LinearLayout) fragmentView.findViewById(R.id.biometry_login_options);
        passwordLoginOptions = (LinearLayout) fragmentView.findViewById(R.id.password_login_options);

        entityType = fragmentView.findViewById(R.id.entityType);
        // initLoginButton must run first, because it assigns useBiometryButton, and the next two
        // calls change that button's visibility.
        initLoginButton();
        initBiometryComponents();
        hideBiometryOption();

        // Restores the saved switch value before handlePrivacySwitch attaches its listener.
        updatePrivacySwitchState();
        handlePrivacySwitch();

        return fragmentView;
    }

    /**
     * Shows a chooser of user ids. Each label sits at the same index as its Entity in entityList,
     * so the dialog's which index maps straight back to the list. The only caller passes entities
     * whose state is already true.
     */
    public void showEntitiesDialog(final List<Entity> entityList){
        int length = entityList.size();
        CharSequence[] entities = new CharSequence[length];

        for (int i = 0; i < length; ++i){
            if(entityList.get(i).isState()){
                entities[i] = entityList.get(i).getKey();
            }
        }
        new MaterialAlertDialogBuilder((AppCompatActivity) requireActivity())
                .setItems(entities, (dialog, which)  -> {
                    // Picking an entry switches to the password panel, sets the login kind and
                    // user id from the entity, and looks up the stored password. If one is found,
                    // it presses sign in, so the device id and keyguard checks still apply. If
                    // retrieveKeyPass hit a DecryptionException it returns null, and the
                    // device-credential result finishes the login instead.
                    Entity clickedEntity = entityList.get(which);

                    biometryLoginOptions.setVisibility(View.GONE);
                    passwordLoginOptions.setVisibility(View.VISIBLE);
                    useBiometryButton.setVisibility(View.VISIBLE);
                    entityType.setVisibility(View.VISIBLE);

                    currentLoginOptionSelected = clickedEntity.getType();
                    userIdText.setText(clickedEntity.getKey());
                    String password = retrieveKeyPass();

                    if (password != null && !password.isEmpty()) {
                        secretKeyText.setText(password);
                        signinButton.performClick();
                    }
                })
                .setTitle(R.string.entities)
                .show();
    }

    /**
     * With no active entity, only the password form is offered and the biometry button is hidden.
     * With at least one active entity, the entity type selector is hidden and the login kind is
     * read from "entityType" in the "bbox" preferences, defaulting to 1 (individuals).
     */
    private void hideBiometryOption() {
        SharedPreferences sharedPreferences = requireContext()
                .getSharedPreferences("bbox", Context.MODE_PRIVATE);
        boolean keyEntityState = false;
        for (Entity entity : entitiesFactor.getEntities()) {
            if (entity.isState()) {
                keyEntityState = true;
                break;
            }
        }
        if (!keyEntityState) {
            biometryLoginOptions.setVisibility(View.GONE);
            passwordLoginOptions.setVisibility(View.VISIBLE);
            useBiometryButton.setVisibility(View.GONE);
            entityType.setVisibility(View.VISIBLE);
        } else {
            entityType.setVisibility(View.GONE);
            currentLoginOptionSelected = sharedPreferences.getInt("entityType",
                    1);
        }
    }

    /**
     * Builds a BiometricPrompt whose callbacks run on the main executor, so they can change views
     * directly. Pressing the negative button ends the prompt through onAuthenticationError, which
     * shows its message as a toast and leaves the screen unchanged.
     */
    private void showBiometryPrompt() {
        BiometryValidator biometryValidator;
        BiometryResponse bioResponse;

        biometryValidator = new BiometryValidator();
        bioResponse = biometryValidator.verifyBiometry(resources, fragmentActivity, false);

        Executor executor = ContextCompat.getMainExecutor(fragmentActivity);

        BiometricPrompt biometricPrompt = new BiometricPrompt(fragmentActivity, executor,
            new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    Toast.makeText(fragmentActivity.getApplicationContext(),
                            errString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public  void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // Marks this login attempt as biometric. LoginRequestListener.onRequestFailure
                    // uses the mark to set itsBiometryFailed, which later makes storeEntity update
                    // the saved password instead of adding a new entity.
                    isBiometryLogin = true;
                    List<Entity> activeEntities = new ArrayList<>();

                    for (Entity entity : entitiesFactor.getEntities()) {
                        if (entity.isState()) {
                            activeEntities.add(entity);
                        }
                    }
                    // Several active entities open the chooser, exactly one is used directly, and
                    // zero does nothing beyond setting the flag.
                    if (activeEntities.size() > 1) {
                        showEntitiesDialog(activeEntities);
                    }

                    if (activeEntities.size() == 1) {
                        Entity clickedEntity = activeEntities.get(0);

                        // Unlike the chooser path, this path hides the biometry button while
                        // showing the password panel.
                        biometryLoginOptions.setVisibility(View.GONE);
                        passwordLoginOptions.setVisibility(View.VISIBLE);
                        useBiometryButton.setVisibility(View.GONE);
                        entityType.setVisibility(View.VISIBLE);

                        currentLoginOptionSelected = clickedEntity.getType();
                        userIdText.setText(clickedEntity.getKey());
                        String password = retrieveKeyPass();

                        if (password != null && !password.isEmpty()) {
                            secretKeyText.setText(password);
                            signinButton.performClick();
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Toast.makeText(fragmentActivity.getApplicationContext(),
                                resources.getText(R.string.bio_auth_Faild),
                                Toast.LENGTH_SHORT).show();

                    biometryLoginOptions.setVisibility(View.GONE);
                    passwordLoginOptions.setVisibility(View.VISIBLE);
                    useBiometryButton.setVisibility(View.GONE);
                    entityType.setVisibility(View.VISIBLE);
                }
            });

        // A negative button text is required here because device-credential fallback is not
        // enabled on this PromptInfo.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.app_name_2))
                .setSubtitle(getResources().getString(R.string.use_biometric_credential))
                .setNegativeButtonText(getResources().getString(R.string.use_pass_credential))
                .build();

        // The prompt shows asynchronously; the result arrives only through the callbacks above.
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Wires the access code button to reveal the password form, and the "use biometry" text to
     * reopen the prompt.
     */
    private void initLoginButton() {
        Button accessCodeButton = (Button) fragmentView
               .findViewById(R.id.access_code_button);

        accessCodeButton.setOnClickListener(
                v -> {
                    biometryLoginOptions.setVisibility(View.GONE);
                    passwordLoginOptions.setVisibility(View.VISIBLE);
                    entityType.setVisibility(View.VISIBLE);
                });

        useBiometryButton = (TextView) fragmentView
                .findViewById(R.id.useBiometryButton);

        useBiometryButton.setOnClickListener(view -> showBiometryPrompt());
    }

    /**
     * Sets the starting panel. With any active entity the biometry panel is shown and the password
     * form hidden; otherwise the biometry panel is hidden. hideBiometryOption runs right after and
     * adjusts the same views again.
     */
    private void initBiometryComponents() {
        boolean keyEntityState = false;
        for (Entity entity : entitiesFactor.getEntities()) {
            if (entity.isState()) {
                keyEntityState = true;
                break;
            }
        }
        if (!keyEntityState) {
            biometryLoginOptions.setVisibility(View.GONE);
        } else {
            passwordLoginOptions.setVisibility(View.GONE);
            useBiometryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the selected option with the pressed background, white text and a check icon. The
     * other option gets the plain background, primary color text and a transparent image. Nothing
     * changes while the fragment has no activity.
     */
    private void updateLoginTypeOptions(View pressed, View notPressed) {
        if (fragmentActivity != null) {
            pressed.setBackgroundDrawable(fragmentActivity.getResources().getDrawable(R.drawable.login_type_pressed));

            ((TextView)pressed.findViewById(R.id.textview_option)).setTextColor(
                    fragmentActivity.getResources().getColor(R.color.white));

            ((ImageView)pressed.findViewById(R.id.imageview_option)).setImageResource(
                    R.drawable.ic_visto_login);

            notPressed.setBackgroundDrawable(fragmentActivity.getResources().getDrawable(R.drawable.simple_radius));

            ((TextView)notPressed.findViewById(R.id.textview_option)).setTextColor(
                    fragmentActivity.getResources().getColor(R.color.colorPrimary));

            ((ImageView)notPressed.findViewById(R.id.imageview_option)).setImageResource(
                    R.color.transparent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears both fields on every resume, so credentials typed earlier are gone when the user
        // returns to this screen.
        userIdText.setText("");
        secretKeyText.setText("");
        // getTextSize returns pixels while setTextSize(float) expects sp, so the size is converted
        // once here for the show-password toggle.
        passwordTextTextSizeInSp = UnitConverterClass.pixelsToSp(context,
                secretKeyText.getTextSize());
        secretTextTypeface = secretKeyText.getTypeface();

        // This cast requires the hosting activity to be a BaseActivity. The campaign list is
        // fetched again on each resume, using the segment id known at that time.
        hideKeyboard(fragmentActivity);
        ((BaseActivity) fragmentActivity).changeLang();
        getCampaignList();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "LoginFragment onStart");
        // No session exists on the login screen, so the inactivity timer is stopped here.
        PersistentData.getSingleton().getSessionTimeout().stopTimer();
    }

    private void getLogin() {
        String user = userIdText.getText().toString();
        String key = secretKeyText.getText().toString();

        // The request goes out only when both fields are non-empty; otherwise validateFields shows
        // the error dialog.
        if (validateFields(user, key)) {
            RequestPublicInfo publicInfo = new RequestPublicInfo(false, false,
                    "xx", "0", true, false, false);
            RequestLogin request = new RequestLogin(user, key, publicInfo,
                    currentLoginOptionSelected);

            final BasePostSpiceRequest<ResponseLogin> spiceRequest = new BasePostSpiceRequest<ResponseLogin>(
                    ResponseLogin.class, request, getParentFragmentManager(),
                    "json/pub/cust/linp");
            // In RoboSpice, 0 is the highest priority, so a login queued alongside the campaign
            // request (priority 100) is served first.
            spiceRequest.setPriority(0);

            // A null retry policy means a failed login is not resent automatically.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new LoginRequestListener());
        }
    }

    /**
     * A null type marks a successful response, and any other type goes to the error handler. Each
     * service-info key is copied only if present, so a key missing from this response leaves the
     * previous ServiceInfoData value in place.
     */
    private void loginCallServices(ResponseLogin response) {
        if (response.getType() == null) {
            //update the Service Info Data
            HashMap<String, String> serviceInfo = response
                    .getPublicInfoOut().getServiceInfo()
                    .getInfo();

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_VERSION_TAG)) {
                ServiceInfoData.setVersion(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_VERSION_TAG));
            }
            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_TIMEOUT_TAG)) {
                ServiceInfoData.setTimeout(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_TIMEOUT_TAG));
                // The inactivity timer was built before this login (onStart); the next one reads
                // the new timeout.
                PersistentData.getSingleton().setSessionTimeout(null);
            }
            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_PERC_PAY_LIST_TAG)) {
                ServiceInfoData.setPercentagePayList(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_PERC_PAY_LIST_TAG));
            }
            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_PRICELIST_URL_TAG)) {
                ServiceInfoData.setPriceListUrl(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_PRICELIST_URL_TAG));
            }
            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG)) {
                ServiceInfoData.setTransferPrefix(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_FORBIDDEN_COMPONENT_TAG)) {
                ServiceInfoData.setForbiddenComponet(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_FORBIDDEN_COMPONENT_TAG));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE1_PT)) {
                ServiceInfoData.setExchangeRateNote1PT(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE1_PT));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE2_PT)) {
                ServiceInfoData.setExchangeRateNote2PT(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE2_PT));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY1_PT)) {
                ServiceInfoData.setExchangeRateCurrency1PT(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY1_PT));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY2_PT)) {
                ServiceInfoData.setExchangeRateCurrency2PT(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY2_PT));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE1_EN)) {
                ServiceInfoData.setExchangeRateNote1EN(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE1_EN));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE2_EN)) {
                ServiceInfoData.setExchangeRateNote2EN(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_NOTE2_EN));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY1_EN)) {
                ServiceInfoData.setExchangeRateCurrency1EN(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY1_EN));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY2_EN)) {
                ServiceInfoData.setExchangeRateCurrency2EN(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EXCHANGE_RATE_CURRENCY2_EN));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_CONFIG_KEY_TERMS_ACCOUNT_AND_CONDITIONS)) {
                ServiceInfoData.setTermsAndConditions(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_CONFIG_KEY_TERMS_ACCOUNT_AND_CONDITIONS));
            }
            if (serviceInfo
                    .containsKey(ActivitiesWorkFlow.SERVICE_CONFIG_KEY_LOYALTY_TERMS_AND_CONDITIONS)) {
                ServiceInfoData.setLoyaltyTermsAndConditions(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_CONFIG_KEY_LOYALTY_TERMS_AND_CONDITIONS));
            }
            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_EMOLA_PREFIX)) {
                ServiceInfoData.setEmolaPrefix(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_EMOLA_PREFIX));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_MPESA_PREFIX)) {
                ServiceInfoData.setMpesaPrefix(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_MPESA_PREFIX));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_MOVEL_PREFIX)) {
                ServiceInfoData.setMovelPrefix(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_MOVEL_PREFIX));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_TV_CABO_ENTITY)) {
                ServiceInfoData.setTvCaboEntity(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_TV_CABO_ENTITY));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_PAYMENT)) {
                ServiceInfoData.setVmRealTimePrefix(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_PAYMENT));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_INVOICE)) {
                ServiceInfoData.setVmRealTimeInvoiceKey(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_INVOICE));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_REFERENCE)) {
                ServiceInfoData.setVmRealTimeReferenceKey(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_REFERENCE));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_MSISDN)) {
                ServiceInfoData.setVmRealTimeMsisdmKey(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_MSISDN));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_ACCOUNT)) {
                ServiceInfoData.setVmRealTimeAccountKey(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_INFO_VM_REALTIME_ACCOUNT));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.COMMODITY_EXCHANGE_LIST)) {
                ServiceInfoData.setCommodityExchangeKey(serviceInfo
                        .get(ActivitiesWorkFlow.COMMODITY_EXCHANGE_LIST));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.PREPAID_CARD_CHARGING_TAG)) {
                ServiceInfoData.setPrepaidCardChargingKey(serviceInfo
                        .get(ActivitiesWorkFlow.PREPAID_CARD_CHARGING_TAG));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_JUSTIFICATION_LIMIT_AMOUNT)) {
                ServiceInfoData.setJustificationLimitKey(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_JUSTIFICATION_LIMIT_AMOUNT));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.SERVICE_JUSTIFICATION_LIMIT_STATE)) {
                ServiceInfoData.setJustificationStateKey(serviceInfo
                        .get(ActivitiesWorkFlow.SERVICE_JUSTIFICATION_LIMIT_STATE));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.COMMODITY_EXCHANGE_CORPORATE_STATE)) {
                ServiceInfoData.setCorporateExchangeStatus(serviceInfo
                        .get(ActivitiesWorkFlow.COMMODITY_EXCHANGE_CORPORATE_STATE));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.FAVORITE_ACCOUNTANT)) {
                ServiceInfoData.setFavoriteAccountantId(serviceInfo
                        .get(ActivitiesWorkFlow.FAVORITE_ACCOUNTANT));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.FAVORITE_CREDIT_CARD_CHARGING)) {
                ServiceInfoData.setFavoriteCreditCardChargingId(serviceInfo
                        .get(ActivitiesWorkFlow.FAVORITE_CREDIT_CARD_CHARGING));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.FAVORITE_TV_PAYMENT)) {
                ServiceInfoData.setFavoriteTvPaymentId(serviceInfo
                        .get(ActivitiesWorkFlow.FAVORITE_TV_PAYMENT));
            }

            if (serviceInfo.containsKey(ActivitiesWorkFlow.FAVORITE_VOUCHER_PURCHASE)) {
                ServiceInfoData.setFavoriteVoucherPurchaseId(serviceInfo
                        .get(ActivitiesWorkFlow.FAVORITE_VOUCHER_PURCHASE));
            }

            //shorten the name to two words
            String[] splitedName = response.getName().split(" ");
            // Keeps the first and last words. For example, "First Middle Last" becomes "First
            // Last", and a one-word name stays as it is.
            String name = splitedName.length > 1
                    ? splitedName[0] + " " + splitedName[splitedName.length - 1]
                    : splitedName[0];

            // The login kind stored in the User is the one selected when the response arrives, not
            // necessarily the one the request was sent with.
            User user = new User(response.getUser(), name,
                    currentLoginOptionSelected, response.getLastLogin(),
                    response.isFirstAppLogin(), response.isNewMsg(),
                    response.getDefaultGroup(), response.getGroupLst());
            persistentData.setUser(user);

            if (response.getServiceProps() != null) {
                persistentData
                        .setServiceProperties(response.getServiceProps());
            }

            persistentData.setAuthenticationMethods(response.getAuthenticationMethods());
            persistentData.setDefaultAuthenticationMethod(response.getDefaultAuthenticationMethod());

            // Stored as text. getCampaignList sends this segment id on the next resume; before any
            // login it sends "0" instead.
            ServiceInfoData.setSegmentId(String.valueOf(response.getSegmentId()));
            if (response.getReqCred2() != null
                    && response.getReqCred2().getType() != null
                    && response.getReqCred2().getType().equals("3")) {
                // Type 3: SMS authentication
                customDialogFragment = new SmsTokenDialogFragment(this);
                // This fragment is passed as the dialog's interface, so the typed code returns
                // through getLoginAuth and a cancel returns through doLogout.
                customDialogFragment.show(getParentFragmentManager(), "success");
            } else {
                ActivitiesWorkFlow.privateActivity(context);
            }
        } else {
            ErrorHandler.handlePrivateError(response, getActivity());
            // Clears only the password after a rejected login, leaving the user id for another
            // try.
            secretKeyText.setText("");
        }

    }

    /**
     * Both values must be non-empty; whitespace counts as filled. If either is empty, a single
     * error message is shown, even when both fields are blank.
     */
    private boolean validateFields(String user, String key) {
        ArrayList<String> errorList = new ArrayList<>();

        if (user.equalsIgnoreCase("") || key.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_empty));
        }

        if (!errorList.isEmpty()) {
            DynamicErrorDialogFragment errorFragment = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error), errorList,
                    ((AppCompatActivity) getActivity()));
            errorFragment.show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * A failed campaign request is ignored, so the default image stays in place.
     */
    private class CampaignListRequestListener implements
            RequestListener<ResponseCampaignList> {

        @Override
        public void onRequestFailure(SpiceException ex) {
        }

        @Override
        public void onRequestSuccess(ResponseCampaignList response) {
            onRequestCampaignListComplete(response);
        }

        private void onRequestCampaignListComplete(final ResponseCampaignList response) {
            if (response != null && response.getType() == null) {
                pubs = response.getCampaignLst();
                // An empty list is still stored, but the pager is built only when at least one
                // campaign arrived.
                if (!pubs.isEmpty()) {
                    createImageViewPager();
                }
            }
        }
    }

    /**
     * Sends the segment id from the last login, or "0" when none is known, together with the
     * screen density bucket.
     */
    private void getCampaignList() {
        String segmentId = ServiceInfoData.getSegmentId();
        RequestCampaignList request;
        String screenDensity = ScreenDensityChecker.getScreenDensity(fragmentActivity);
        if (segmentId != null) {
            request = new RequestCampaignList(segmentId, screenDensity);
        } else {
            request = new RequestCampaignList("0", screenDensity);
        }

        final BasePostSpiceRequest<ResponseCampaignList> spiceRequest =
                new BasePostSpiceRequest<>(ResponseCampaignList.class, request,
                        getParentFragmentManager(), "json/pub/gen/campaign/lst");
        // 100 sits at the low end of RoboSpice's priority scale, so this request never delays a
        // login.
        spiceRequest.setPriority(100);
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new CampaignListRequestListener());
    }

    /**
     * Does nothing until campaigns were downloaded or PubsData already holds some. Any previous
     * slideshow timer is terminated first so that only one runs at a time. More than one image
     * gives an infinite adapter and a new SlideShowTimer built with 10, which needs the layout's
     * pager to be an InfiniteViewPager. A single image gets a plain adapter and no timer.
     */
    private void createImageViewPager() {
        // wait until campaignList is downloaded or already cached
        if (PubsData.getCount() > 0 || pubs != null) {
            ImageCollection collection = new ImageCollection(pubs,
                    currentLoginOptionSelected, getParentFragmentManager(),
                    spiceManager, imageViewDefault, imageViewPager, getContext());
            // Looks the pager up again from fragmentView, so the adapter goes to the view
            // currently in the layout.
            imageViewPager = (ViewPager) fragmentView
                    .findViewById(R.id.imagePager);

            if (slideShowTimer != null) {
                slideShowTimer.terminateTask();
            }
            PagerAdapter pagerAdapter;
            if (collection.getSize() > 1) {
                slideShowTimer = new SlideShowTimer(
                        10, (InfiniteViewPager) imageViewPager,
                        getActivity());
                pagerAdapter = new InfinitePagerAdapter(
                        new ImagePubsAdapter(context, collection));
            } else {
                pagerAdapter = new ImagePubsAdapter(context, collection);
            }
            imageViewPager.setAdapter(pagerAdapter);

            imageViewPager.setOnClickListener(v -> {
                Log.v("CLICKLISTENER",
                        "Current Item: "
                                + imageViewPager.getCurrentItem());
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the language action on this screen.
        MenuItem item = menu.findItem(R.id.menu_action_language);
        item.setVisible(true);
    }

    /**
     * Releases everything this fragment started. The service-info request is cancelled if set, the
     * slideshow timer is stopped, and the spice manager is asked to stop before the base class
     * finishes destruction.
     */
    @Override
    public void onDestroy() {
        if (serviceInfoSpiceRequest != null) {
            serviceInfoSpiceRequest.cancel();
        }
        if (slideShowTimer != null) {
            slideShowTimer.terminateTask();
        }
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Handles the SMS code check. On success it opens the private area and closes the code dialog.
     * A failed request or a rejected code goes to the error handler and clears the password.
     */
    final class LoginAuthRequestListener
            implements RequestProgressListener,
            RequestListener<ResponseLoginAuth> {
        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorHandler.handlePrivateError(null, fragmentActivity, e);
            if (secretKeyText != null) {
                secretKeyText.setText("");
            }

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, LoginFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseLoginAuth response) {
            if (response != null) {
                if (response.isSuccess()) {
                    ActivitiesWorkFlow.privateActivity(context);
                    if (customDialogFragment != null) {
                        customDialogFragment.dismiss();
                    }
                } else {
                    ErrorHandler.handlePrivateError(response, getActivity());
                    secretKeyText.setText("");
                }
            } else {
                ErrorHandler.handlePrivateError(response, getActivity());
                secretKeyText.setText("");
            }
        }
    }

    @Override
    public void getLoginAuth(String smsCode) {
        // Type "3" matches the reqCred2 type that made loginCallServices open the SMS dialog. The
        // middle field is left null and the code goes in the last one.
        FilledCredential reqCred = new FilledCredential("3", null, smsCode);
        RequestLoginAuth request = new RequestLoginAuth(reqCred);

        final BasePostSpiceRequest<ResponseLoginAuth> spiceRequest =
                new BasePostSpiceRequest<>(ResponseLoginAuth.class, request,
                        getParentFragmentManager(), "json/pub/cust/rsa/login/auth");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new LoginAuthRequestListener());
    }

    /**
     * Called from the SMS dialog. Success and failure both clear the stored user and return to the
     * public activity, so the user always leaves the session.
     */
    @Override
    public void doLogout() {
        RequestLogout request = new RequestLogout();

        final BasePostSpiceRequest<ResponseLogout> spiceRequest =
                new BasePostSpiceRequest<ResponseLogout>(ResponseLogout.class, request,
                        getParentFragmentManager(),
                        "json/priv/cust/lout");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new LogoutSpiceRequestListener());
    }

    @Override
    public void getNewSmsToken() {
    }

    private final class LogoutSpiceRequestListener
            implements RequestProgressListener,
            RequestListener<ResponseLogout> {
        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, getActivity());
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            persistentData.setUser(null);
            ActivitiesWorkFlow.publicActivity(fragmentActivity);
        }

        @Override
        public void onRequestSuccess(ResponseLogout result) {
            persistentData.setUser(null);
            ActivitiesWorkFlow.publicActivity(fragmentActivity);
        }
    }

    /**
     * Receives login results, including requests reattached after the fragment is recreated. With
     * biometry support, the result may first be saved as an entity. Without support, it goes
     * straight to loginCallServices.
     */
    private class LoginRequestListener implements RequestListener<ResponseLogin>,
            RequestProgressListener,
            PendingRequestListener<ResponseLogin> {

        @Override
        public void onRequestSuccess(ResponseLogin response) {
            BiometryValidator BV = new BiometryValidator();
            BiometryResponse BR = BV.verifyBiometry(resources, fragmentActivity, false);

            if (BR.isStatus()) {
                onRequestLoginComplete(response);
            } else {
                loginCallServices(response);
            }

        }

        @Override
        public void onRequestFailure(SpiceException ex) {
            // Clears the password. If the attempt came from biometry, it records the failure so
            // the next successful login updates the saved password. An error response of type "3"
            // also removes every stored entity.
            ErrorStatus status = ErrorHandler.handlePrivateError(null, getActivity(), ex);
            if (secretKeyText != null) {
                secretKeyText.setText("");
            }
            if (isBiometryLogin) {
                itsBiometryFailed = true;
            }

            if (status != null && status.getErrorResponse() != null
                    && status.getErrorResponse().getType().equals("3")) {
                entitiesFactor.clear();
            }
        }

        @Override
        public void onRequestNotFound() {
            Log.w(TAG, "LoginRequestNotFound");
            LoadingFragmentHandler.handleProgress(new RequestProgress(RequestStatus.COMPLETE),
                    LoginFragment.this);
            if (secretKeyText != null) {
                secretKeyText.setText("");
            }
        }


        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, LoginFragment.this);
        }

        /**
         * Reached only when the device reports biometry support. It stores the credentials when
         * a non-empty user id has no stored entity, or when a biometric login failed earlier. Otherwise it
         * goes straight to loginCallServices. storeEntity also ends in loginCallServices, so every
         * non-null response runs it once. A null response does nothing.
         */
        private void onRequestLoginComplete(ResponseLogin response) {
            if (response != null) {
                responseLogin = response;
                Entity entity = entitiesFactor.getEntity(userIdText.getText().toString());

                // Example: a saved entity exists and the last biometric attempt failed. The login
                // just succeeded with a typed password, so storeEntity replaces the saved
                // password.
                if (entity != null && itsBiometryFailed && isBiometryLogin) {
                    storeEntity(userIdText.getText().toString(), secretKeyText.getText().toString());
                } else if (entity == null && !userIdText.getText().toString().isEmpty()) {
                    storeEntity(userIdText.getText().toString(), secretKeyText.getText().toString());
                } else {
                    loginCallServices(responseLogin);
                }
            }
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started. It receives the result of the device-credential screen launched by
     * retrieveKeyPass.
     */
    private final ActivityResultLauncher<Intent> baseActivityResultLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                            // Nothing happens unless the confirmation returned RESULT_OK with a
                            // data intent.
                            if (result != null && result.getData() != null) {
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    if (secretKeyText.getText() != null) {
                                        String user = userIdText.getText().toString();
                                        String key = secretKeyText.getText().toString();

                                        // && binds tighter than ||. Credentials are stored only
                                        // with a password, when the user id is filled or when a
                                        // biometric login failed.
                                        if (!key.isEmpty() && (!user.isEmpty()
                                                || itsBiometryFailed && isBiometryLogin)) {
                                                            storeEntity(user, key);
                                                    }
                                        // The user passed the authentication
                                        if (secretKeyText.getText().toString().isEmpty()) {
                                            secretKeyText.setText(retrieveKeyPass());

                                            biometryLoginOptions.setVisibility(View.GONE);
                                            passwordLoginOptions.setVisibility(View.VISIBLE);
                                            useBiometryButton.setVisibility(View.VISIBLE);
                                            entityType.setVisibility(View.VISIBLE);

                                            signinButton.performClick();
                                        }
                                    }
                                }
                            }
                        }
    });

    /**
     * After a failed biometric login, it updates the saved entry for this user and resets both
     * static flags. Otherwise it adds a new Entity with state false. Both paths end in
     * loginCallServices using the responseLogin field, so that field must already hold the current
     * response.
     */
    private void storeEntity(String user, String key) {
        if (itsBiometryFailed && isBiometryLogin) {
            entitiesFactor.update(user, key);
            itsBiometryFailed = false;
            isBiometryLogin = false;
        } else {
            Entity entity = new Entity(user, key, currentLoginOptionSelected, false);
            entitiesFactor.addEntity(entity);
        }
        loginCallServices(responseLogin);
    }

    /**
     * Returns the stored password whose key equals the current user id, or null when none matches.
     * Each entry is read again through getEntity. If that read throws DecryptionException, the
     * device-credential screen is launched, null is returned, and baseActivityResultLauncher
     * completes the login after the user confirms.
     */
    private String retrieveKeyPass() {
        String keyPass = null;
        List<Entity> entityList = entitiesFactor.getEntities();
        try {
            for (Entity e : entityList) {
                Entity entity = entitiesFactor.getEntity(e.getKey());

                if (entity != null) {
                    if (userIdText.getText().toString().equals(entity.getKey())) {
                        keyPass = entity.getValue();
                        break;
                    }
                }
            }
        } catch (DecryptionException ex) {
            keyguardManager = (KeyguardManager) requireActivity().getSystemService(Activity.KEYGUARD_SERVICE);
            // The intent is null when the device has no secure lock screen; in that case nothing
            // is launched and the method returns null.
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);

            if (authIntent != null) {
                baseActivityResultLauncher.launch(authIntent);
            }
        }

        return keyPass;
    }
}
