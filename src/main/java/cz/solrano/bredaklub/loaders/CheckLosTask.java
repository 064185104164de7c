/*
 * Asks the competition API whether the user holds a pending lot, using the card number, the hash
 * and checklos=1. The reply becomes a Vyhra with zero points. The prize details are filled from
 * the first entry of the "data" array when islot is 1. Only a successful result reaches the
 * SoutezeFragment, through activateVyhra(result, true). Error replies and failures end silently.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckLosTask extends AsyncTask<String, Void, Vyhra>
{
    MainActivity mainActivity;
    User user;
    SoutezeFragment fragment;

    public CheckLosTask(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
        // The fragment is captured and cast at construction, so the current fragment must be a
        // SoutezeFragment when the task is created.
        fragment = (SoutezeFragment) mainActivity.actualFragment;
    }

    @Override
    protected Vyhra doInBackground(String... params)
    {
        // Stays empty on network failure so parsing ends in the JSONException branch
        String request = "";
        try
        {
            // The card number and hash are inserted without URL encoding, unlike in AddPointsTask.
            // This body is the same form CheckSoutezTask sends, plus checklos=1.
            String postData = "card=" + mainActivity.user.cardNumber + "&hash=" + mainActivity.user.hash + "&checklos=1";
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
            System.out.println(e);
        }

        Vyhra vyhra;
        try
        {
            JSONObject json = new JSONObject(request);
            if (!json.has("errors"))
            {
                // The first two arguments are 0 because this reply's point totals are not read.
                vyhra = new Vyhra(0, 0, (json.getInt("islot") == 1), true);
                if (vyhra.isLos())
                {
                    JSONArray data;
                    // Here "data" is read as an array, not as an object as in AddPointsTask. Only
                    // element 0 is used, and an empty array throws JSONException, which gives a
                    // failed Vyhra.
                    data = json.getJSONArray("data");
                    vyhra.setVyhraNazev(((JSONObject) data.get(0)).getString("name"));
                    vyhra.setVyhraPopis(((JSONObject) data.get(0)).getString("description"));
                    vyhra.setVyhraImage(((JSONObject) data.get(0)).getString("img"));
                }
            }
            else
            {
                vyhra = new Vyhra(0, 0, false, false);
                // The error message is stored, but onPostExecute never shows it.
                vyhra.setErrorMessage(json.getString("msg"));
            }
        } catch (JSONException e)
        {
            System.out.println(e);
            vyhra = new Vyhra(0, 0, false, false);
        }
        return vyhra;
    }

    @Override
    protected void onPostExecute(Vyhra result)
    {
        // A failed status is dropped here, so the fragment gets no call at all.
        if (result.getStatus())
        {
            fragment.activateVyhra(result, true);
        }
    }
}
