/*
 * Sends a password-reset request for one email address, passed as strings[0], as a form-encoded
 * POST. The JSON reply is reduced in the background to "sended", "cantSend" or "error". On the UI
 * thread a matching message is shown in the forgotten-password view. A network failure leaves the
 * reply null, which also ends as "error".
 */
package cz.solrano.bredaklub.loaders;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserForgottenPasswordTask extends AsyncTask<String,Void,String> {
    MainActivity mainActivity;
    View forgottenPassword;
    public UserForgottenPasswordTask(MainActivity mainActivity, View forgottenPassword){
        this.mainActivity = mainActivity;
        this.forgottenPassword = forgottenPassword;
    }

    @Override
    protected String doInBackground(String... strings) {
        String urlString = "https://members.mall.example/for-app/connector/lost-password.php";
        String result = null, line;

        try {
            // Encoding keeps characters such as "+" or "&" in the address from breaking the form
            // field.
            String query = "email="+URLEncoder.encode(strings[0], "UTF-8");
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The encoded query is plain ASCII, so its byte count equals the characters
            // PrintWriter writes.
            conn.setFixedLengthStreamingMode(query.getBytes().length);
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(query);
            out.close();
            // Starts the query
            InputStream stream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            // readLine strips line terminators; the appended '\r' keeps lines apart and is only
            // whitespace to the JSON parser.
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
            // Null means a network step threw above; raising JSONException sends it down the
            // "error" path.
            if(result == null)
                throw new JSONException("No response");
            JSONObject jsonObj = new JSONObject(result);
            // A missing sendState key throws and gives "error"; any value other than "sended"
            // gives "cantSend".
            if((jsonObj.getString("sendState")).compareTo("sended") == 0)
                result = "sended";
            else
                result = "cantSend";
        } catch (JSONException e) {
            System.out.println(e);
            result = "error";
        }
        return result;
    }
    @Override
    protected void onPostExecute(String feed) {
        // feed is never null, because doInBackground assigns one of the three strings on every
        // path.
        if(feed.compareTo("sended") == 0){
            ((TextView)forgottenPassword.findViewById(R.id.forgottenSendState)).setText("Email pro obnovení hesla byl úspěšně odeslán");
            forgottenPassword.findViewById(R.id.forgottenSendState).setVisibility(View.VISIBLE);
            // On success the form table and send button are hidden, leaving only the message.
            forgottenPassword.findViewById(R.id.forgottenSendFormTable).setVisibility(View.GONE);
            forgottenPassword.findViewById(R.id.button_send_forgotten_link).setVisibility(View.GONE);
        }
        else if(feed.compareTo("error") == 0){
            ((TextView)forgottenPassword.findViewById(R.id.forgottenSendState)).setText("Došlo k chybě, zkuste to prosím později");
            // On error the form stays visible, so the user can send again.
            forgottenPassword.findViewById(R.id.forgottenSendState).setVisibility(View.VISIBLE);
        }
        else{
            ((TextView)forgottenPassword.findViewById(R.id.forgottenSendState)).setText("Pro zadanou emailovou adresu neexistuje žádný účet.");
            // Reached only for "cantSend", meaning the server did not send the mail for this
            // address.
            forgottenPassword.findViewById(R.id.forgottenSendState).setVisibility(View.VISIBLE);
        }
    }
}
