/*
 * Checks with the competition API whether a competition is running for the user's card and hash.
 * The fragment's competition view is then switched on with the user's total points, or switched
 * off. The result is held in the small Soutez holder, whose defaults mean inactive with 0 points.
 * Because of those defaults, a network or parsing failure ends in deactivateSoutez.
 */
package cz.solrano.bredaklub.loaders;

import android.os.AsyncTask;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.fragments.SoutezeFragment;
import cz.solrano.bredaklub.models.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSoutezTask extends AsyncTask<String, Void, CheckSoutezTask.Soutez>
{
    MainActivity mainActivity;
    User user;
    SoutezeFragment fragment;

    public CheckSoutezTask(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
        fragment = (SoutezeFragment) mainActivity.actualFragment;
    }

    @Override
    protected Soutez doInBackground(String... params)
    {
        // The holder is created before the request, so its defaults survive both catch blocks.
        Soutez soutez = new Soutez();
        // Stays empty on network failure so parsing ends in the JSONException branch
        String request = "";
        try
        {
            String postData = "card=" + mainActivity.user.cardNumber + "&hash=" + mainActivity.user.hash;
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


        try
        {
            JSONObject json = new JSONObject(request);
            // A missing "type" throws before isSoutez is assigned, so the default false stays.
            if (json.getString("type").compareTo("competitionactive") == 0)
            {
                soutez.isSoutez = true;
                // isSoutez is already true here. A reply with the right type but no totalpoints
                // still activates the fragment, with 0 points.
                soutez.pocetBodu = json.getInt("totalpoints");
            }
            else
            {
                soutez.isSoutez = false;
            }
        } catch (JSONException e)
        {
            System.out.println(e);
        }
        return soutez;
    }

    @Override
    protected void onPostExecute(Soutez result)
    {
        if(result.isSoutez){
            fragment.activateSoutez(result.pocetBodu);
        }
        else{
            fragment.deactivateSoutez();
        }
    }

    /**
     * This inner class only carries the two values from doInBackground to onPostExecute.
     */
    class Soutez{
        boolean isSoutez = false;
        int pocetBodu = 0;
    }
}
