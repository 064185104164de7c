/*
 * Drives two registration steps against one endpoint. With mailcheck true it only asks whether an
 * email, optionally with a Facebook id and token, is free, and an "ok" reply moves the LoginDialog
 * to REGISTRATION_FORM_2. With mailcheck false it posts the full User from loginDialog.user; on
 * "ok" it stores the returned profile, tells MainActivity the user is logged in and logs a sign-up
 * analytics event. doInBackground returns only the raw reply or "error", and JSON parsing happens
 * in onPostExecute on the UI thread. setFBCheck must be called before execute for a Facebook mail
 * check.
 */
package cz.solrano.bredaklub.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.models.LoginDialog;
import cz.solrano.bredaklub.models.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationTask extends AsyncTask<String,Void,String> {
    MainActivity mainActivity;
    LoginDialog loginDialog;
    User user;
    boolean mailcheck;
    boolean fbReg = false;
    public UserRegistrationTask(MainActivity mainActivity, LoginDialog loginDialog, boolean mailcheck){
        this.mainActivity = mainActivity;
        this.loginDialog = loginDialog;
        this.mailcheck = mailcheck;
        // In the mail-check step user stays null; the registration step replaces it with
        // loginDialog.user anyway.
        if(!mailcheck)
            user = new User();
    }

    public void setFBCheck(boolean fbReg){
        this.fbReg = fbReg;
    }

    @Override
    protected String doInBackground(String... strings) {
        String urlString = "https://members.mall.example/for-app/connector/app-registration.php";
        String result = null, line;
        String query;

        try {
            if(mailcheck) {
                // Argument order here is strings[0] email, strings[1] token, strings[2] id.
                if (fbReg)
                    query = "mailcheck=1&email=" + URLEncoder.encode(strings[0], "UTF-8") + "&fb-id=" + URLEncoder.encode(strings[2], "UTF-8") + "&fb-token=" + URLEncoder.encode(strings[1], "UTF-8");
                else
                    query = "mailcheck=1&email=" + URLEncoder.encode(strings[0], "UTF-8");
            }
            else {
                user = loginDialog.user;
                // an empty password means the account is registered through Facebook
                if (user.password1 == null || user.password1.compareTo("") == 0)
                    fbReg = true;
                // A null field makes URLEncoder.encode throw, and the catch turns that into
                // "error"; cardPrint is appended unencoded and both agree flags are always sent as
                // 1.
                query = "email=" + URLEncoder.encode(user.email, "UTF-8") + "&name=" + URLEncoder.encode(user.name, "UTF-8") + "&lastname=" + URLEncoder.encode(user.lastname, "UTF-8") + "&street=" + URLEncoder.encode(user.street, "UTF-8") + "&zip=" + URLEncoder.encode(user.zip, "UTF-8") + "&phone=" + URLEncoder.encode(user.phone, "UTF-8") + "&city=" + URLEncoder.encode(user.city, "UTF-8") + "&birthday=" + URLEncoder.encode(user.birthday, "UTF-8") + "&agree1=1&agree2=1&gender=" + URLEncoder.encode(user.gender, "UTF-8") + "&printcard=" + user.cardPrint + "&fb-id=" + URLEncoder.encode(user.facebookId, "UTF-8") + "&fb-token=" + URLEncoder.encode(user.facebookToken, "UTF-8") + "&password=" + URLEncoder.encode(user.password1, "UTF-8");
            }

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(query.getBytes().length);
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(query);
            out.close();
            // Starts the query
            InputStream stream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append('\r');
            }
            result = buffer.toString();
            reader.close();
            conn.disconnect();
        } catch (Exception e) {
            System.out.println(e);
            // Every failure becomes "error", which onPostExecute shows as a generic toast, so feed
            // is never null.
            result = "error";
        }

        return result;
    }
    @Override
    protected void onPostExecute(String feed) {
        if(feed.compareTo("error") == 0)
            Toast.makeText(mainActivity,"Došlo k neznámé chybě",Toast.LENGTH_LONG).show();
        else if(mailcheck)
            mailCheckAnswer(feed);
        else
            registrationAnswer(feed);
    }

    private void mailCheckAnswer(String feed){
        try {
            JSONObject jsonObj = new JSONObject(feed);
            // Any mailCheckState other than "ok" is treated as an address that is already
            // registered.
            if ((jsonObj.getString("mailCheckState")).compareTo("ok") == 0)
                loginDialog.changeView(LoginDialog.REGISTRATION_FORM_2);
            else {
                Toast.makeText(mainActivity, "Člen klubu s touto emailovou adresou je již registrován, pokračujte prosím na přihlášení", Toast.LENGTH_LONG).show();
                if(fbReg)
                    LoginManager.getInstance().logOut();
            }
        } catch (JSONException e) {
            // A malformed reply is only printed; the user sees no message.
            System.out.println(e);
        }
    }
    private void registrationAnswer(String feed){
        try {
            JSONObject jsonObj = new JSONObject(feed);
            // A registrationState other than "ok" is ignored silently.
            if ((jsonObj.getString("registrationState")).compareTo("ok") == 0){
                // user is the same object as loginDialog.user, so these writes also change the
                // dialog's user.
                user.id = jsonObj.getInt("id");
                user.email = jsonObj.getString("email");
                user.name = jsonObj.getString("name");
                user.lastname = jsonObj.getString("lastname");
                user.cardNumber = jsonObj.getString("number");
                user.street = jsonObj.getString("street");
                user.city = jsonObj.getString("city");
                user.zip = jsonObj.getString("zip");
                user.phone = jsonObj.getString("phone");
                user.gender = jsonObj.getString("gender");
                user.birthday = jsonObj.getString("birthday");
                user.mailingNewsletter = jsonObj.getInt("mailing_newsletter");
                user.hash = jsonObj.getString("hash");

                // The profile is saved before MainActivity is notified and before the sign-up
                // event is logged.
                storeUserData();
                mainActivity.userLogged(true);
                Bundle params = new Bundle();
                if(fbReg)
                    params.putString("method", "Facebook");
                else
                    params.putString("method", "Email");
                mainActivity.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
            }
        } catch (JSONException e) {
            System.out.println(e);
        }
    }
    /**
     * Unlike UserLoginTask it stores no password, and commit runs on the UI thread because it is
     * called from onPostExecute.
     */
    private void storeUserData(){
        SharedPreferences sharedPref = mainActivity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("user_id", user.id);
        editor.putString("user_email", user.email);
        editor.putString("user_name", user.name);
        editor.putString("user_lastname", user.lastname);
        editor.putString("user_card", user.cardNumber);
        editor.putString("user_street", user.street);
        editor.putString("user_city", user.city);
        editor.putString("user_zip", user.zip);
        editor.putString("user_phone", user.phone);
        editor.putString("user_gender", user.gender);
        editor.putString("user_birthday", user.birthday);
        editor.putString("user_hash", user.hash);
        editor.putInt("user_newsletter", user.mailingNewsletter);
        editor.commit();
    }
}
