/*
 * Sends a scanned string, given as params[0], to the competition API together with the user's card
 * number and hash. The JSON reply becomes a Vyhra, which is then passed to the SoutezeFragment. A
 * reply with an "errors" key gives a failed Vyhra carrying the server's "msg". Otherwise the Vyhra
 * gets the point totals and, when a lot is won, the prize details. onPostExecute picks
 * activateVyhra or activateVyhraError from the Vyhra's status.
 */
package cz.solrano.bredaklub.loaders;

import android.os.AsyncTask;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.fragments.SoutezeFragment;
import cz.solrano.bredaklub.models.User;
import cz.solrano.bredaklub.models.Vyhra;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPointsTask extends AsyncTask<String, Void, Vyhra>
{
    MainActivity mainActivity;
    User user;
    SoutezeFragment fragment;

    public AddPointsTask(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
        // The fragment is captured and cast when the task is built, so MainActivity.actualFragment
        // must be a SoutezeFragment by then, or the cast throws ClassCastException.
        fragment = (SoutezeFragment) mainActivity.actualFragment;
    }

    @Override
    protected Vyhra doInBackground(String... params)
    {
        // Stays empty on network failure so parsing ends in the JSONException branch
        String request = "";
        try
        {
            // All three values are URL-encoded, so characters such as '&' or '=' in the scanned
            // string cannot split the form fields.
            String postData = "nfcstring=" + URLEncoder.encode(params[0], "UTF-8") + "&card=" + URLEncoder.encode(mainActivity.user.cardNumber, "UTF-8") + "&hash=" + URLEncoder.encode(mainActivity.user.hash, "UTF-8");
            URL url = new URL("https://club.mall.example/soutez/m-api/");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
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
                stringBuffer.append('\r');
            }
            request = stringBuffer.toString();

            buffReader.close();
            connection.disconnect();
        } catch (Exception e)
        {
            // Unlike a return, this falls through, and the empty request is then parsed.
            System.out.println(e);
        }

        Vyhra vyhra;
        try
        {
            JSONObject json = new JSONObject(request);
            if (!json.has("errors"))
            {
                // islot equal to 1 sets the lot flag. The final true marks a successful reply.
                vyhra = new Vyhra(json.getInt("totalpoints"), json.getInt("pointsaddded"), (json.getInt("islot") == 1), true);
                if (vyhra.isLos())
                {
                    // The "data" object is required only when a lot was won. If it is missing, the
                    // JSONException branch replaces the whole result with a failed Vyhra, and the
                    // point totals are lost.
                    JSONObject data;
                    data = json.getJSONObject("data");
                    vyhra.setVyhraNazev(data.getString("name"));
                    vyhra.setVyhraPopis(data.getString("description"));
                    vyhra.setVyhraImage(data.getString("img"));
                }
            }
            else
            {
                vyhra = new Vyhra(0, 0, false, false);
                vyhra.setErrorMessage(json.getString("msg"));
            }
        } catch (JSONException e)
        {
            System.out.println(e);
            // A parse failure gives status false with no error message set, so activateVyhraError
            // receives no text from the server.
            vyhra = new Vyhra(0, 0, false, false);
        }
        return vyhra;
    }

    @Override
    protected void onPostExecute(Vyhra result)
    {
        if (result.getStatus())
        {
            // The false argument separates this call from CheckLosTask, which passes true.
            fragment.activateVyhra(result, false);
        }
        else
        {
            fragment.activateVyhraError(result);
        }
    }
}
