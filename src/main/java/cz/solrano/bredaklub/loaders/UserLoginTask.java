/*
 * Logs a member in with either email and password or a Facebook id and token, posted as form data.
 * On an "ok" reply it fills a User from the JSON on the worker thread and saves it to the
 * "user_data" preferences. On the UI thread it then reports the outcome to MainActivity.
 * setFbLogin and setUserLogedCheck must be called before execute, because doInBackground and
 * onPostExecute read them. In check mode, success reloads the user and failure logs out; otherwise
 * success reports a fresh login and failure shows a login error.
 */
package cz.solrano.bredaklub.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.facebook.login.LoginManager;

import cz.solrano.bredaklub.MainActivity;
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

public class UserLoginTask extends AsyncTask<String,Void,String> {
    MainActivity mainActivity;
    User user;
    /**
     * Chooses the credential pair: strings[0] and [1] are email and password when false, Facebook
     * id and token when true.
     */
    boolean fbLogin = false;
    boolean userCheck = false;
    /**
     * Kept so the stored profile includes the password; stays "" for Facebook logins.
     */
    String passw = "";
    public UserLoginTask(MainActivity mainActivity){
        this.mainActivity = mainActivity;
        user = new User();
    }
    public void setFbLogin(boolean fbLogin){
        this.fbLogin = fbLogin;
    }
    public void setUserLogedCheck(boolean userCheck){
        this.userCheck = userCheck;
    }
    @Override
    protected String doInBackground(String... strings) {
        String urlString = "https://members.mall.example/for-app/connector/app-login.php";
        String result = null, line;
        String query;

        try {
            if(!fbLogin){
                query = "email="+URLEncoder.encode(strings[0], "UTF-8")+"&passw="+URLEncoder.encode(strings[1], "UTF-8");
                passw = strings[1];
            }
            else
                query = "fb-id="+URLEncoder.encode(strings[0], "UTF-8")+"&fb-token="+URLEncoder.encode(strings[1], "UTF-8");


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
        }

        try {
            // Null means the request threw; forcing JSONException maps it to "Error".
            if(result == null)
                throw new JSONException("No response");
            JSONObject jsonObj = new JSONObject(result);
            // A missing key in the reply throws before storeUserData, so nothing is saved unless
            // every field parsed.
            if((jsonObj.getString("loginState")).compareTo("ok") == 0) {
                result = "valid-user-logged";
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
                // The password comes from the request, since the reply does not carry it.
                user.password1 = passw;

                storeUserData();
            }
            else
                result = "not-valid-user";
        } catch (JSONException e) {
            System.out.println(e);
            // Any result other than "valid-user-logged" counts as failure in onPostExecute, so
            // this exact text is not compared anywhere.
            result = "Error";
        }
        return result;
    }
    @Override
    protected void onPostExecute(String feed) {
        if(feed.compareTo("valid-user-logged") == 0){
            if(!userCheck)
                mainActivity.userLogged(false);
            else
                mainActivity.loadUser();
        }
        else{
            if(!userCheck){
                mainActivity.userLoginError(fbLogin);
                // A failed Facebook login also ends the Facebook SDK session.
                if(fbLogin)
                    LoginManager.getInstance().logOut();
            }
            else
                mainActivity.userLogout(null);
        }
    }

    /**
     * Writes the same keys as UserRegistrationTask.storeUserData, plus user_password.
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
        editor.putString("user_password", user.password1);
        editor.putString("user_hash", user.hash);
        editor.putInt("user_newsletter", user.mailingNewsletter);
        // commit writes synchronously, and here it runs on the worker thread inside
        // doInBackground.
        editor.commit();

    }
}
