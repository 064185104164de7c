/*
 * Posts the stored user id to the server on a background thread, turns the JSON reply into a
 * Notification, and on the UI thread shows it and logs an analytics event. doInBackground stores
 * the parsed Notification in the notif field and returns "Executed", or returns "Error" on any
 * network or parsing failure. onPostExecute reads that field, and it does so only when the result
 * is not "Error".
 */
package cz.solrano.bredaklub.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.solrano.bredaklub.models.Notification;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ActionWifiLoader extends AsyncTask<String, Void, String>
{
    Context context;
    Notification notif;

    public ActionWifiLoader(Context context)
    {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String request = "";
        try
{
    SharedPreferences user_data;
    user_data = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    // getInt falls back to -1 when no user_id has been saved, so the body is then "app-code=-1".
    String postData = "app-code=" + user_data.getInt("user_id", -1);
    URL url = new URL("https://club.mall.example/for-app/connector/get-wifi-notification.php");
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setReadTimeout(10000);
    connection.setConnectTimeout(15000);
    connection.setRequestMethod("POST");
    connection.setDoInput(true);
    connection.setDoOutput(true);
    // Fixed-length mode needs the exact byte count of the body, taken here in the default charset,
    // which is also what PrintWriter writes with.
    connection.setFixedLengthStreamingMode(postData.getBytes().length);
    PrintWriter out = new PrintWriter(connection.getOutputStream());
    out.print(postData);
    out.close();

    InputStream is = connection.getInputStream();
    BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));

    StringBuffer stringBuffer = new StringBuffer();
    String line;
    while ((line = buffReader.readLine()) != null)
    {
        stringBuffer.append(line);
        // Line breaks are replaced by '\r', so a multi-line reply stays valid JSON text.
        stringBuffer.append('\r');
    }
    request = stringBuffer.toString();

    buffReader.close();
    connection.disconnect();
} catch (Exception e)
{
    System.out.println(e);
    // Returning here skips parsing, so notif stays null and onPostExecute does nothing.
    return "Error";
}
try
{
    JSONObject json = new JSONObject(request);
    // Any missing key among title, shortText, longText and image throws here; the partly built
    // notif is then never shown.
    notif = new Notification(json.getString("title"), json.getString("shortText"));
    notif.bigText = json.getString("longText");
    notif.imageUrl = json.getString("image");
} catch (Exception e)
{
    System.out.println(e);
    return "Error";
}

return "Executed";
}

@Override
protected void onPostExecute(String result)
{
    // Only "Executed" gets here, which is the one path where notif has been fully assigned.
    if (result.compareTo("Error") != 0)
    {
        notif.createNotification(context);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("showed_offer", notif.title);
        firebaseAnalytics.logEvent("wifi_detected", bundle);
    }
}
}
