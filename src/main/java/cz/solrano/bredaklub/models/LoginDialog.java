/*
 * Runs the app's sign-in flow in one full-screen dialog: email and password login, Facebook login,
 * two-step registration (by hand or through Facebook), a forgotten-password form, a welcome panel
 * after registration and an offline panel. All panels are inflated together from one layout.
 * changeView makes the chosen panel visible, hides the others and re-runs that panel's prepare
 * method, which wires its listeners again. Network work goes to UserLoginTask,
 * UserRegistrationTask and UserForgottenPasswordTask, started with mainActivity. The shared user
 * object gathers registration data across the steps. The panel lookups in initialize only succeed
 * once the dialog's content exists, for example after show(), so initialize must come after that.
 */
package cz.solrano.bredaklub.models;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.loaders.UserForgottenPasswordTask;
import cz.solrano.bredaklub.loaders.UserLoginTask;
import cz.solrano.bredaklub.loaders.UserRegistrationTask;
import cz.solrano.bredaklub.utils.network.ConnectionChecker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the panel views, the id of the shown panel, the Facebook flags and the User being
 * registered; several fields are public so code outside the dialog can read or set them.
 */
public class LoginDialog extends android.app.AlertDialog {

    /**
     * Set by the constructor's cast and used for inflating, starting tasks, toasts, analytics and
     * finishing the activity on dismiss.
     */
    MainActivity mainActivity;
    /**
     * The panel fields stay null until initialize looks them up, so calling changeView or a
     * prepare method before that throws a NullPointerException.
     */
    View loginForm;
    View forgottenPassword;
    View registrationForm1;
    View registrationForm2;
    View welcome;
    View loginOffline;
    /**
     * Panel ids for changeView; no constant uses 3, and any id without a case, 3 included, falls
     * into the default branch and shows the login form.
     */
    public static final int LOGIN_FORM=0;
    public static final int REGISTRATION_FORM_1=1;
    public static final int REGISTRATION_FORM_2=2;
    public static final int REGISTRATION_WELCOME=4;
    public static final int LOGIN_OFFLINE=5;
    public static final int FORGOTTEN_PASSWORD =6;
    /**
     * Holds the last id passed to changeView; nothing in this class reads it.
     */
    int actualView=LOGIN_FORM;
    public LoginButton loginButton;
    /**
     * When true, step 1 skips the password checks and step 2 does not read the password field; the
     * manual Next button sets it back to false.
     */
    boolean regByFacebook=false;
    /**
     * Set to true when the matching Facebook button is clicked; this class never resets or reads
     * these flags.
     */
    public boolean waitForLogin=false;
    public boolean waitForRegister=false;
    /**
     * Made once per dialog in the constructor, so all registration steps fill the same object.
     */
    public User user;
    AlertDialog printCard;

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException.
     */
    public LoginDialog(Context context) {
        super(context);
        mainActivity= (MainActivity) context;

        // login_intro holds every panel, so one inflation covers all states that changeView
        // switches between.
        View v = mainActivity.getLayoutInflater().inflate(R.layout.login_intro, null);
        setView(v);

        user=new User();
        // Clears any current Facebook session, so the Facebook buttons start a new login instead
        // of reusing an old token.
        LoginManager.getInstance().logOut();

    }

    /**
     * Call after the dialog has been created; before that findViewById returns null and every
     * panel field stays null.
     */
    public void initialize(){
        // Makes the dialog fill the whole screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        loginForm = findViewById(R.id.login_form);
        registrationForm1 = findViewById(R.id.registration_form_step_1);
        registrationForm2 = findViewById(R.id.registration_form_step_2);
        welcome=findViewById(R.id.registration_welcome);
        loginOffline=findViewById(R.id.login_offline);
        forgottenPassword=findViewById(R.id.forgotten_password);

        // Starts on the login panel when a connection is available, otherwise on the offline
        // panel.
        if(ConnectionChecker.checkConnectionAvailability(mainActivity)) {
            changeView(LOGIN_FORM);
        }else{
            changeView(LOGIN_OFFLINE);
        }

        // Stops a tap outside from closing the dialog, since once prepareLogin has run, dismissal
        // also finishes mainActivity.
        setCanceledOnTouchOutside(false);
    }


    /**
     * Retry only leaves the offline panel when a connection is now available; otherwise the click
     * does nothing and the panel stays.
     */
    private void prepareOffline(){
        findViewById(R.id.button_login_offline_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConnectionChecker.checkConnectionAvailability(mainActivity)) {
                    //retry login
                    changeView(LOGIN_FORM);
                }
            }
        });
        
    }

    /**
     * Runs each time the login panel is shown: listeners are replaced and a new CallbackManager is
     * created every time.
     */
    private void prepareLogin(){
        loginForm.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email= ((EditText) loginForm.findViewById(R.id.login_email)).getText().toString();
                String password= ((EditText) loginForm.findViewById(R.id.login_heslo)).getText().toString();
                if(      (email.length()>6)  &&(password.length()>3) ) {
                    UserLoginTask lt = new UserLoginTask(mainActivity);
                    // THREAD_POOL_EXECUTOR lets the login run in parallel instead of waiting
                    // behind other AsyncTasks on the default serial executor.
                    lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,email,password);
                }
            }
        });

        // Any dismissal after this point, including Continue on the welcome panel or a back press
        // that cancels the dialog, finishes mainActivity.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mainActivity.finish();
            }
        });
        // Assigns the field to the login panel's Facebook button and asks only for the email
        // permission.
        loginButton=findViewById(R.id.login_button_facebook);
        loginButton.setPermissions(Arrays.asList("email"));
        // Stored on mainActivity; prepareRegistrationStep1 later registers its own callback on
        // this same instance.
        mainActivity.callbackManager= CallbackManager.Factory.create();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitForLogin = true;
            }
        });


        // On success the Facebook user id and token go to UserLoginTask, with the Facebook flag
        // set, in place of email and password.
        LoginManager.getInstance().registerCallback(mainActivity.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String facebookToken= loginResult.getAccessToken().getToken();

                        UserLoginTask lt = new UserLoginTask(mainActivity);
                        lt.setFbLogin(true);
                        lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,loginResult.getAccessToken().getUserId(),facebookToken);

                    }

                    // Cancel and error only print to standard error; the dialog stays on the login
                    // panel.
                    @Override
                    public void onCancel() {System.err.println("cancel");}
                    @Override
                    public void onError(FacebookException exception) {
                        System.err.println("err");
                    }
                });


        findViewById(R.id.login_button_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView(REGISTRATION_FORM_1);
            }
        });
        findViewById(R.id.button_forgotten_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView(FORGOTTEN_PASSWORD);
            }
        });

    }


    /**
     * Same login as the Facebook success callback, but it takes the id and token from the current
     * session. getCurrentAccessToken returns null when there is no session, so a token must exist
     * before this is called.
     */
    public void proceedFBLogin(){

            String facebookToken= AccessToken.getCurrentAccessToken().getToken();

            UserLoginTask lt = new UserLoginTask(mainActivity);
            lt.setFbLogin(true);
            lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,AccessToken.getCurrentAccessToken().getUserId(),facebookToken);
    }

    //prepare functions for registration form 1 and 2
    private void prepareRegistrationStep1(){
        // Next checks step 1 and, if that passes, sends only the email to UserRegistrationTask
        // with its third argument set to true.
        findViewById(R.id.button_registration_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateRegistrationStep1()){
                    regByFacebook =false;
                    UserRegistrationTask ut=new UserRegistrationTask(mainActivity, mainActivity.loginDialog, true);
                    ut.execute(((EditText) findViewById(R.id.registration_email)).getText().toString());
                }
            }
        });

        // This local variable hides the loginButton field, so the field keeps pointing at the
        // login panel's button.
        final LoginButton loginButton=findViewById(R.id.registration_button_facebook);
        loginButton.setPermissions(Arrays.asList("email"));
        loginButton.setOnClickListener(view -> waitForRegister =true);

        // Registered on the callbackManager that prepareLogin stored on mainActivity.
        LoginManager.getInstance().registerCallback(mainActivity.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token and user id from the login result are stored first; the Graph
                        // response below then overwrites facebookId with its "id" value.
                        regByFacebook =true;
                        user.facebookToken= loginResult.getAccessToken().getToken();
                        user.facebookId=loginResult.getAccessToken().getUserId();

                        // Asks the Graph "me" endpoint for the email, because registration needs
                        // an email and the login result does not carry one.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // Putting the email into step 1's field lets
                                        // prepareRegistrationStep2 read it later as if it had been
                                        // typed in.
                                        try {
                                            ((EditText)registrationForm1.findViewById(R.id.registration_email)).setText(object.getString("email"));
                                            user.facebookId=object.getString("id");
                                            UserRegistrationTask ut=new UserRegistrationTask(mainActivity, mainActivity.loginDialog, true);
                                            ut.setFBCheck(true);
                                            // In Facebook check mode the task gets three arguments
                                            // in this order: email, token, id.
                                            ut.execute(object.getString("email"),user.facebookToken,user.facebookId);
                                        } catch (JSONException e) {
                                            // If the response has no "email" key, getString throws
                                            // and registration stops here with only a stack trace.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph response to the email field (the "id" field read above
                        // is still requested by this code).
                        parameters.putString("fields", "email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // Cancel and error are ignored, so the user stays on step 1 with no message.
                    @Override
                    public void onCancel() {
                     }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });


        // Back returns to the login panel, which runs prepareLogin again.
        findViewById(R.id.login_button_back_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView(LOGIN_FORM);
            }
        });
    }
    /**
     * Same path as the registration button's Facebook callback, but it starts from the current
     * access token, which must not be null.
     */
    public void proceedFBRegistration(){
        regByFacebook =true;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        user.facebookToken= AccessToken.getCurrentAccessToken().getToken();
        user.facebookId=AccessToken.getCurrentAccessToken().getUserId();

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            ((EditText)registrationForm1.findViewById(R.id.registration_email)).setText(object.getString("email"));
                            user.facebookId=object.getString("id");
                            UserRegistrationTask ut=new UserRegistrationTask(mainActivity, mainActivity.loginDialog, true);
                            ut.setFBCheck(true);
                            ut.execute(object.getString("email"),user.facebookToken,user.facebookId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();

    }
    /**
     * Takes the email, and for manual registration the password, from step 1 at the moment this
     * panel is shown, so step 1 has to be final before changeView(REGISTRATION_FORM_2).
     */
    private void prepareRegistrationStep2(){
        user.email= ((EditText)registrationForm1.findViewById(R.id.registration_email)).getText().toString();
        if(!regByFacebook){
            user.password1= ((EditText)registrationForm1.findViewById(R.id.registration_password)).getText().toString();
        }

        // Starts at the current date and keeps the last picked date, so reopening the picker opens
        // on that date.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // For example, picking 7 March 1990 fills the field with "1990-03-07"; monthOfYear
                // is zero-based, like Calendar.MONTH, so it is stored without adjustment, and
                // setError(null) removes an earlier "missing date" error.
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                ((EditText)registrationForm2.findViewById(R.id.registration_date)).setText(sdf.format(myCalendar.getTime()));
                ((EditText)registrationForm2.findViewById(R.id.registration_date)).setError(null);
            }

        };

        registrationForm2.findViewById(R.id.registration_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(mainActivity, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        ((TextView)registrationForm2.findViewById(R.id.agree_text_1)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)registrationForm2.findViewById(R.id.agree_text_2)).setMovementMethod(LinkMovementMethod.getInstance());

        // Submit checks every field instead of stopping at the first failure, so each bad field
        // gets its own error mark.
        findViewById(R.id.button_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // errorText ends up holding the message of the last failed check; the gender
                // message only counts when nothing else failed.
                boolean checkResult=true;
                String errorText="";

                user.name=((EditText)registrationForm2.findViewById(R.id.registration_name)).getText().toString();
                // Lengths are measured after trimming: name, surname and city need 2 characters,
                // street 1, zip 5, phone 9 and birthday 6.
                if(user.name.trim().length()<2){ errorText="Je nutno vyplnit všechny položky formuláře"; checkResult=false;
                    ((EditText)registrationForm2.findViewById(R.id.registration_name)).setError("Vyplňte prosím Vaše jméno");
                }
                user.lastname=((EditText)registrationForm2.findViewById(R.id.registration_shurname)).getText().toString();
                if(user.lastname.trim().length()<2) { errorText="Je nutno vyplnit všechny položky formuláře"; checkResult=false;
                    ((EditText)registrationForm2.findViewById(R.id.registration_shurname)).setError("Vyplňte prosím Vaše příjmení");
                }
                user.street=((EditText)registrationForm2.findViewById(R.id.registration_ulice)).getText().toString();
                if(user.street.trim().length()<1) { errorText="Je nutno vyplnit všechny položky formuláře"; checkResult=false;
                    ((EditText)registrationForm2.findViewById(R.id.registration_ulice)).setError("Vyplňte prosím ulici Vašeho bydliště");
                }
                user.city=((EditText)registrationForm2.findViewById(R.id.registration_city)).getText().toString();
                if(user.city.trim().length()<2) { errorText="Je nutno vyplnit všechny položky formuláře"; checkResult=false;
                    ((EditText)registrationForm2.findViewById(R.id.registration_city)).setError("Vyplňte prosím město, kde bydlíte");
                }
                user.zip=((EditText)registrationForm2.findViewById(R.id.registration_zip)).getText().toString();
                // For example, "110 00" trims to 6 characters and passes, while "1100" fails;
                // inner spaces count toward the length.
                if(user.zip.trim().length()<5) { errorText="Je nutno vyplnit všechny položky formuláře"; checkResult=false;
                    ((EditText)registrationForm2.findViewById(R.id.registration_zip)).setError("Vyplňte prosím PSČ");
                }
                user.phone=((EditText)registrationForm2.findViewById(R.id.registration_phone)).getText().toString();
                // Spaces inside count too: "123 456 78" has 10 characters and passes.
                if(user.phone.trim().length()<9) { errorText="Je nutno vyplnit všechny položky formuláře"; checkResult=false;
                    ((EditText)registrationForm2.findViewById(R.id.registration_phone)).setError("Vyplňte správné telefonní číslo");
                }
                user.birthday=((EditText)registrationForm2.findViewById(R.id.registration_date)).getText().toString();
                if(user.birthday.trim().length()<6) { errorText="Je nutno vyplnit všechny položky formuláře"; checkResult=false;
                    ((EditText)registrationForm2.findViewById(R.id.registration_date)).setError("Vyplňte své datum narození");
                }

                // Both consent boxes must be ticked; this check has a general error message but
                // marks no field.
                if (!((CheckBox)registrationForm2.findViewById(R.id.checkBoxRegAgree1)).isChecked() ||
                        !((CheckBox)registrationForm2.findViewById(R.id.checkBoxRegAgree2)).isChecked() ) { errorText="Je nutno souhlasit se zpracováním osobních údajů";checkResult=false;
                }

                // Female is checked before male; if neither is chosen, checkResult becomes false
                // whatever came before.
                if (((RadioButton)registrationForm2.findViewById(R.id.genderFemale)).isChecked()) {
                    user.gender="female";
                }else
                if (((RadioButton)registrationForm2.findViewById(R.id.genderMale)).isChecked()) {
                    user.gender="male";
                }
                else { if (checkResult) errorText="Zvolte prosím, zda jste muž nebo žena.";checkResult=false; }

                // A single toast shows errorText; the fields marked with setError show the other
                // problems.
                if (!checkResult) {
                    Toast.makeText(mainActivity, errorText,
                            Toast.LENGTH_LONG).show();
                }else {
                    // The task gets no arguments, so the data it sends must come from the user
                    // fields filled above.
                    user.cardPrint=0;
                    UserRegistrationTask ut=new UserRegistrationTask(mainActivity, mainActivity.loginDialog, false);
                    ut.execute();
                }
            }
        });
    }
    /**
     * Each time the panel is shown, the form and send button come back and the send-state view is
     * hidden, so a second visit starts from the empty form.
     */
    private void prepareForgottenPassword(){
        forgottenPassword.findViewById(R.id.forgottenSendState).setVisibility(View.GONE);
        forgottenPassword.findViewById(R.id.forgottenSendFormTable).setVisibility(View.VISIBLE);
        forgottenPassword.findViewById(R.id.button_send_forgotten_link).setVisibility(View.VISIBLE);

        findViewById(R.id.button_send_forgotten_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address that fails Patterns.EMAIL_ADDRESS is ignored without a message.
                if(isEmailValid(((EditText)forgottenPassword.findViewById(R.id.login_email_forgotten)).getText())) {
                    // The task gets the panel view as well as mainActivity.
                    UserForgottenPasswordTask uf=new UserForgottenPasswordTask(mainActivity,forgottenPassword);
                    uf.execute(((EditText) findViewById(R.id.login_email_forgotten)).getText().toString());
                }

            }
        });
        findViewById(R.id.login_button_back_to_login_fp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView(LOGIN_FORM);
            }
        });

    }
    /**
     * Continue dismisses the dialog, which finishes mainActivity if prepareLogin set the dismiss
     * listener earlier.
     */
    private void prepareWelcome(){
        welcome.findViewById(R.id.registration_welcome_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Switches panels and re-runs the chosen panel's prepare method, so listeners and callbacks
     * are registered again on every switch.
     */
    public void changeView(int view){
        actualView=view;
        // Only the forgotten-password, welcome and offline cases set the welcome panel's
        // visibility; the registration and login cases leave it as it was.
        switch (view){
            case REGISTRATION_FORM_1:
                registrationForm1.setVisibility(View.VISIBLE);
                registrationForm2.setVisibility(View.GONE);
                loginForm.setVisibility(View.GONE);
                loginOffline.setVisibility(View.GONE);
                forgottenPassword.setVisibility(View.GONE);
                // Preparing after the visibility change keeps the form fields in place for the
                // lookups and for step 1's values.
                prepareRegistrationStep1();
                mainActivity.firebaseAnalytics.setCurrentScreen(mainActivity, "Registrace - krok 1", "Registrace - krok 1");
                break;
            case REGISTRATION_FORM_2:
                registrationForm2.setVisibility(View.VISIBLE);
                registrationForm1.setVisibility(View.GONE);
                loginForm.setVisibility(View.GONE);
                loginOffline.setVisibility(View.GONE);
                forgottenPassword.setVisibility(View.GONE);
                // prepareRegistrationStep2 reads step 1's fields here, so switching to step 2
                // fixes the email and password used for registration.
                prepareRegistrationStep2();
                mainActivity.firebaseAnalytics.setCurrentScreen(mainActivity, "Registrace - krok 2", "Registrace - krok 2");
                break;
            case FORGOTTEN_PASSWORD:
                registrationForm2.setVisibility(View.GONE);
                registrationForm1.setVisibility(View.GONE);
                welcome.setVisibility(View.GONE);
                loginForm.setVisibility(View.GONE);
                loginOffline.setVisibility(View.GONE);
                forgottenPassword.setVisibility(View.VISIBLE);
                mainActivity.firebaseAnalytics.setCurrentScreen(mainActivity, "Obnovení hesla", "Obnovení hesla");

                prepareForgottenPassword();
                break;
            case REGISTRATION_WELCOME:
                registrationForm2.setVisibility(View.GONE);
                registrationForm1.setVisibility(View.GONE);
                welcome.setVisibility(View.VISIBLE);
                loginForm.setVisibility(View.GONE);
                loginOffline.setVisibility(View.GONE);
                forgottenPassword.setVisibility(View.GONE);
                mainActivity.firebaseAnalytics.setCurrentScreen(mainActivity, "Registrace - provedeno", "Registrace - provedeno");
                prepareWelcome();
                break;
            case LOGIN_OFFLINE:
                registrationForm2.setVisibility(View.GONE);
                registrationForm1.setVisibility(View.GONE);
                welcome.setVisibility(View.GONE);
                loginForm.setVisibility(View.GONE);
                loginOffline.setVisibility(View.VISIBLE);
                forgottenPassword.setVisibility(View.GONE);
                // This case reports no screen name to analytics, unlike the other cases.
                prepareOffline();
                break;
            // Handles LOGIN_FORM and every id without a case.
            default:
                loginForm.setVisibility(View.VISIBLE);
                registrationForm2.setVisibility(View.GONE);
                registrationForm1.setVisibility(View.GONE);
                loginOffline.setVisibility(View.GONE);
                forgottenPassword.setVisibility(View.GONE);
                prepareLogin();
                mainActivity.firebaseAnalytics.setCurrentScreen(mainActivity, "Login", "Login");
                break;
        }
    }

    /**
     * The whole string must match Patterns.EMAIL_ADDRESS, not just part of it.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The email is checked first; the password checks run only when the email is valid and
     * registration is not through Facebook, so each call shows at most one toast.
     */
    private boolean validateRegistrationStep1() {
        boolean form1correct=true;
        boolean emailCorrect=isEmailValid(((EditText)registrationForm1.findViewById(R.id.registration_email)).getText());
        if (!emailCorrect) {
            form1correct=false;
            ((EditText)registrationForm1.findViewById(R.id.registration_email)).setError("Zadejte správnou emailovou adresu");
        }

        if(!form1correct){
            Toast.makeText(mainActivity, "Chybná emailová adresa",
                    Toast.LENGTH_LONG).show();
        }else{
            if(!regByFacebook){
                // compareTo returns 0 only when the two strings match exactly, case included.
                int result= ((EditText)registrationForm1.findViewById(R.id.registration_password)).getText().toString().compareTo(
                        ((EditText)registrationForm1.findViewById(R.id.registration_password_check)).getText().toString()
                );

                if(result!=0){
                    form1correct=false;
                    Toast.makeText(mainActivity, "Zadané hesla nejsou stejná",
                            Toast.LENGTH_LONG).show();
                    ((EditText)registrationForm1.findViewById(R.id.registration_password_check)).setError("Zadané hesla nejsou stejná");
                }
                else
                if (((EditText)registrationForm1.findViewById(R.id.registration_password)).getText().length()<5){
                    // For example, "abcd" fails the minimum of 5 characters and "abcde" passes.
                    form1correct=false;
                    Toast.makeText(mainActivity, "Zadané heslo musí mít obsahovat alespoň 5 znaků",
                            Toast.LENGTH_LONG).show();
                    ((EditText)registrationForm1.findViewById(R.id.registration_password)).setError("Zadané heslo musí mít obsahovat alespoň 5 znaků");
                }
            }
        }

        return form1correct;
    }

    /**
     * From the forgotten-password panel Back returns to login; from any other panel the default
     * handling runs, which can cancel and so dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
        if (forgottenPassword.getVisibility()==View.VISIBLE) {
            changeView(LOGIN_FORM);
        }else{super.onBackPressed();}
    }
}
