/*
 * Posts the app code to the content server and walks the "sekce" array of the reply. Each section
 * is handed, by its numeric id, to a reader that builds a model and assigns it to a MainActivity
 * field: akceCentra, about or souteze. Readers write into mainActivity from the background thread.
 * onPostExecute then calls dataReady or dataReadError, depending on whether the request and every
 * reader finished without an exception.
 */
package cz.solrano.bredaklub.loaders;

import android.os.AsyncTask;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.models.About;
import cz.solrano.bredaklub.models.AkceCentra;
import cz.solrano.bredaklub.models.Bulletin;
import cz.solrano.bredaklub.models.Souteze;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader extends AsyncTask<String, Void, String>
{
    MainActivity mainActivity;

    public DataLoader(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String request = "";
        try
        {
            String postData = "app-code=YOUR_APP_CODE";
            URL url = new URL("https://www.appmaker.example/app-manager/device-data-loader/get-app-data-1-v3.php");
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
            // A network failure returns at once, and no MainActivity field is touched.
            return "Error";
        }

        try
        {
            JSONObject json = new JSONObject(request);
            JSONArray sekce = json.getJSONArray("sekce");
            for (int i = 0; i < sekce.length(); i++)
            {
                // Sections with any other id are skipped. A repeated id runs its reader again, and
                // the later section's model replaces the earlier one.
                switch (sekce.getJSONObject(i).getInt("id"))
                {
                    case 8785:
                        readAkce(sekce.getJSONObject(i));
                        break;
                    case 8786:
                        readAbout(sekce.getJSONObject(i));
                        break;
                    case 9953:
                        readSoutez(sekce.getJSONObject(i));
                        break;
                }
            }

        } catch (Exception e)
        {
            System.out.println(e);
            return "Error";
        }

        return "Executed";
    }

    private void readBulletinImages(JSONObject sekce) throws JSONException
    {
        mainActivity.bulletin = new Bulletin(mainActivity);
        JSONArray obrazky = sekce.getJSONArray("obrazky");
        for (int j = 0; j < obrazky.length(); j++)
        {
            mainActivity.bulletin.addImage("https://appmaker.example" + obrazky.getJSONObject(j).getString("url").substring(2));
        }
    }

    private void readBulletin(JSONObject sekce) throws JSONException
    {
        mainActivity.lastBulletin = sekce.getString("odkaz");
    }

    private void readAbout(JSONObject sekce) throws JSONException
    {
        JSONArray obrazky = sekce.getJSONArray("obrazky");
        JSONArray texty = sekce.getJSONArray("texty");
        About about = new About();

        for (int j = 0; j < obrazky.length(); j++)
        {
            about.prvky.add(new AkceCentra.Prvek("https://appmaker.example" + obrazky.getJSONObject(j).getString("url").substring(2), true, obrazky.getJSONObject(j).getInt("poradi")));
        }
        for (int j = 0; j < texty.length(); j++)
        {
            about.prvky.add(new AkceCentra.Prvek(texty.getJSONObject(j).getString("obsah"), false, texty.getJSONObject(j).getInt("poradi")));
        }
        // Images are added before texts. sortPrvky then reorders the combined list, so the
        // insertion order does not fix the display order.
        about.sortPrvky();

        // The About is assigned only after it is fully built, so a failure inside this method
        // leaves the previous value in place.
        mainActivity.about = about;
    }

    private void readSoutez(JSONObject sekce) throws JSONException
    {
        JSONArray obrazky = sekce.getJSONArray("obrazky");
        JSONArray texty = sekce.getJSONArray("texty");
        Souteze soutez = new Souteze();

        for (int j = 0; j < obrazky.length(); j++)
        {
            soutez.prvky.add(new Souteze.Prvek("https://appmaker.example" + obrazky.getJSONObject(j).getString("url").substring(2), true, obrazky.getJSONObject(j).getInt("poradi")));
        }
        for (int j = 0; j < texty.length(); j++)
        {
            soutez.prvky.add(new Souteze.Prvek(texty.getJSONObject(j).getString("obsah"), false, texty.getJSONObject(j).getInt("poradi")));
        }
        soutez.sortPrvky();

        mainActivity.souteze = soutez;
    }

    private void readAkce(JSONObject sekce) throws JSONException
    {
        // akceCentra is replaced before the articles are parsed. A later exception therefore
        // leaves a new, partly filled list on mainActivity.
        mainActivity.akceCentra = new AkceCentra(sekce.getString("jmeno"));
        JSONArray clanky = sekce.getJSONArray("clanky");
        JSONArray obrazky = sekce.getJSONArray("obrazky");
        JSONArray texty = sekce.getJSONArray("texty");
        // For each article, the code scans every image and every text and keeps those whose
        // id_clanku matches the article id.
        for (int i = 0; i < clanky.length(); i++)
        {
            AkceCentra.Akce akce = new AkceCentra.Akce(clanky.getJSONObject(i).getInt("id"), clanky.getJSONObject(i).getString("jmeno"));

            boolean firstImage = false;
            for (int j = 0; j < obrazky.length(); j++)
            {
                if (obrazky.getJSONObject(j).getInt("id_clanku") == akce.id)
                {
                    // The first matching image becomes the cover imageUrl and is not added to
                    // prvky. Only the following matches go into the article body.
                    if (!firstImage)
                    {
                        akce.imageUrl = "https://appmaker.example" + obrazky.getJSONObject(j).getString("url").substring(2);
                        firstImage = true;
                    }
                    else
                    {
                        akce.prvky.add(new AkceCentra.Prvek("https://appmaker.example" + obrazky.getJSONObject(j).getString("url").substring(2), true, obrazky.getJSONObject(j).getInt("poradi")));
                    }
                }
            }
            boolean firstText = false;
            for (int j = 0; j < texty.length(); j++)
            {
                if (texty.getJSONObject(j).getInt("id_clanku") == akce.id)
                {
                    // The first matching text becomes akce.text. Unlike the cover image, it is
                    // also added to prvky.
                    if (!firstText)
                    {
                        akce.text = texty.getJSONObject(j).getString("obsah");
                        firstText = true;
                    }
                    akce.prvky.add(new AkceCentra.Prvek(texty.getJSONObject(j).getString("obsah"), false, texty.getJSONObject(j).getInt("poradi")));
                }
            }
            akce.sortPrvky();
            // An article is kept only with text longer than one character and imageUrl longer than
            // 10 characters. Any URL built above is at least 24 characters long, the length of the
            // prefix, so the image check passes whenever a matching image was found.
            if (akce.text.length() > 1 && akce.imageUrl.length()>10)
                mainActivity.akceCentra.akce.add(akce);
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (result.compareTo("Error") == 0)
        {
            mainActivity.dataReadError();
        }
        else
        {
            mainActivity.dataReady();
        }
    }
}
