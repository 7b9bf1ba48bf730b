/*
 * Registers a device token with the server in the background. The first string passed to execute
 * is posted as a form, together with Globals.APP_ID, to Globals.url_gcm, and the JSON reply is
 * read on the same worker thread. When the reply carries a true "status", the Globals.TOKEN
 * boolean preference is set, so other code can tell the token was accepted. Nothing is handed back
 * to the UI thread: the result is always null, and onPostExecute only passes it on to the base
 * class.
 */
package application.master.volumecontrol.com.SplashExit.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import application.master.volumecontrol.com.SplashExit.Global.Globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendAppToken extends AsyncTask<String, Void, Void> {
    Context context;
    /**
     * These are filled in during sendToken and kept on the instance. inputStream is a field so the
     * finally block can close it even when reading or parsing failed part way.
     */
    JSONObject jsonResponse;
    InputStream inputStream;
    int statusCode;


    public SendAppToken(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... token) {
        return sendToken(token);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    /**
     * Expects at least one string, because params[0] is read for logging before any try block.
     */
    protected Void sendToken(String[] params) {
        Log.i("Token",params[0]);
        String url = Globals.url_gcm;
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost(url);
        HttpResponse response;

	        /* Set Request parameter */

        try {

            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id", Globals.APP_ID));
            nameValuePairs.add(new BasicNameValuePair("device_token", params[0]));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            response = httpClient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();

        } catch (Exception e) {
            // A failed request ends here, before any reply is read, so the TOKEN preference keeps
            // whatever value it had before.
            Log.e("Fail bg1", e.toString());
            return null;
        }
        try {
            final HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                System.out.println(builder);
            }

            jsonResponse = new JSONObject(builder.toString());
            Log.e("token: ", " " + jsonResponse);
            // getBoolean throws when "status" is missing or is not a boolean. That lands in the
            // catch below and leaves the flag unset, as does a reply body that is not a JSON
            // object.
            if (jsonResponse != null && jsonResponse.getBoolean("status")) {
                Globals.setPrefBoolean(context, Globals.TOKEN,true);
            }
        } catch (Exception e) {
            Log.e("Fail bg2", e.toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Log.e("Fail bg3", e.toString());
            }
        }

        return null;
    }

    protected void handleResult(Void result) {
        super.onPostExecute(result);

    }
}
