/*
 * Keeps a local copy of the PDF at the given link, stored as cached.pdf in the app's files
 * directory. The download runs only when the link differs from the one saved in the "Bulletin"
 * preferences or the file is missing. The link is saved only after a successful download, so a
 * failed attempt is tried again on the next run.
 */
package cz.solrano.bredaklub.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class BulletinDowloader extends AsyncTask<String, Void, String>
{
    Context c;
    String link;
    View placeholder;
    File file;

    public BulletinDowloader(Context c, String link, View placeholder)
    {
        this.c = c;
        this.link = link;
        this.placeholder = placeholder;
    }

    @Override
    protected String doInBackground(String... params)
    {
        SharedPreferences preferences = c.getSharedPreferences("Bulletin", Context.MODE_PRIVATE);
        file = new File(c.getFilesDir(), "cached.pdf");
        // With no saved link, the default "" compares unequal to any non-empty link, so the first
        // run always downloads.
        if (preferences.getString("last_url", "").compareTo(link) != 0 || !file.exists())
        {
            try
            {
                downloadFile(link, file);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last_url", link);
                // commit writes synchronously, which is acceptable here because this runs on the
                // background thread.
                editor.commit();
            } catch (Exception e)
            {
                // Failures are only logged, and the result is still "Executed", so callers cannot
                // tell a download from a failure.
                System.err.println(e.getMessage());
            }
        }
        return "Executed";
    }

    /**
     * The File passed as directory is the target file itself, and it is overwritten.
     */
    private static void downloadFile(String fileUrl, File directory) throws IOException
    {
        try
        {
            URL url = new URL(fileUrl);
            // Two connections are opened: this one supplies only the Content-Length header, and
            // openStream below fetches the body.
            int fileLength = url.openConnection().getContentLength();
            DataInputStream dataStream = new DataInputStream(url.openStream());
            byte[] fileData = new byte[fileLength];
            // readFully reads exactly fileLength bytes and throws EOFException if the stream ends
            // sooner.
            dataStream.readFully(fileData);
            dataStream.close();
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(directory));
            dos.write(fileData);
            dos.flush();
            dos.close();
        } catch (IOException ioe)
        {
            throw ioe;
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
    }
}
