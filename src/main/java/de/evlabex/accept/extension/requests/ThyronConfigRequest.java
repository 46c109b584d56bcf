/*
 * Fetches device_configuration.json, which names a config archive URL and version. When that
 * version differs from the one given at construction, it streams the ZIP and writes the accepted
 * entries to private app files prefixed "thyron_". parseResponse drives everything: it stores the
 * backend version in ThyronPreferences, downloads, filters entries through isCorrectFile and
 * finally records the written file names in ThyronPreferences. isStopped is checked after
 * connecting, before each entry and before saving names, and a stop returns without a success
 * call. Any exception ends in fail with ApiResult.Fail.Unexpected and a null result.
 */
package de.evlabex.accept.extension.requests;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.ThyronPreferences;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.CustomRequest;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.RequestCollisionPolicy;
import de.evlabex.accept.sdk.RequestParam;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the thyron configuration zip and extracts its config files.
 */
public class ThyronConfigRequest extends CustomRequest<Integer> {

    private final int configVersion;
    /**
     * These are the only entry names kept besides terminal_USB.cfg and terminal_BT.cfg, and
     * matching is exact and case-sensitive.
     */
    private final String[] filesNames = new String[]{
            "iccapp.cfg",
            "cakeys.cfg",
            "clapp.cfg",
            "currency.cfg",
            "securitymode.cfg",
            "terminal.cfg"
    };
    private final boolean isUsb;

    Context context;
    public ThyronConfigRequest(int configVersion, boolean isUsb, Context context)
    {
        super(RequestType.GET, RequestCollisionPolicy.CANCEL_NEW);
        this.configVersion = configVersion;
        this.context = context;
        this.isUsb = isUsb;
        addGETParam("config_version", "0");
        addGETParam(RequestParam.AUTH_TOKEN);
    }

    @Override
    protected void preExecuteRequest()
    {
        // no need to do anything
    }

    @Override
    protected Integer parseResponse(String rawResponse) throws JSONException, ParseException
    {

        JSONObject downloadInfo = new JSONObject(rawResponse);
        String url;
        int version;
        if (downloadInfo.has("url"))
        {
            url = downloadInfo.getString("url");
        }
        else
        {
            L.d(this, "Response doesn't have url parameter");
            setSuccess();
            return null;
        }

        if (downloadInfo.has("version"))
        {
            version = downloadInfo.getInt("version");
            // The backend version is stored as soon as it is read, even when nothing is downloaded
            // afterwards.
            ThyronPreferences.getInstance(context).setThyronConfVersionFromBC(version);
        }
        else
        {
            L.d(this, "Response doesn't have version parameter");
            setSuccess();
            return null;
        }
        // For example, with configVersion 0 and a reported version 0, no download happens and the
        // result is null with success, while a reported version 3 goes on to download.
        if (version == configVersion)
        {
            L.d(this, "Version is same as value used for request.");
            setSuccess();
            return null;
        }
        L.d(this, "url: " + url + " version: " + version);
        try
        {
            URL configurationUrl = new URL(url);
            URLConnection connection = configurationUrl.openConnection();
            connection.connect();
            // Returns before reading any data, with neither setSuccess nor fail called.
            if (isStopped())
            {
                return null;
            }
            ZipInputStream inputStream = new ZipInputStream(connection.getInputStream());
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            int length;
            ArrayList<String> writtenFiles = new ArrayList<>();
            while ((entry = inputStream.getNextEntry()) != null)
            {
                if (isStopped())
                {
                    return null;
                }
                String fileName = entry.getName();
                if (isCorrectFile(fileName))
                {
                    L.e(this, "Extracting: " + fileName);
                    // Both terminal_USB.cfg and terminal_BT.cfg become terminal.cfg, so whichever
                    // one isCorrectFile accepts for the current link is saved as
                    // thyron_terminal.cfg.
                    if (fileName.startsWith("terminal"))
                    {
                        fileName = "terminal.cfg";
                    }
                    // MODE_PRIVATE replaces any earlier file of the same name, so a new download
                    // overwrites the previous config file.
                    FileOutputStream outputStream = AcceptSDK.getContext().openFileOutput("thyron_" + fileName, Context.MODE_PRIVATE);
                    Exception writingException = null;
                    try
                    {
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies just one entry.
                        while ((length = inputStream.read(buffer, 0, buffer.length)) != -1)
                        {
                            outputStream.write(buffer, 0, length);
                        }
                    }
                    catch (Exception e)
                    {
                        writingException = e;
                        L.d(this, "Failed to retrieve byte array from stream", e);
                    }
                    // Closing is always attempted. A write error fails the request, so a partly
                    // written file is never recorded.
                    try
                    {
                        outputStream.close();
                    }
                    catch (Exception e)
                    {
                        L.w(this, "Failed to terminateAndCleanup output stream" + (writingException != null ? " after failure" : ""), e);
                    }
                    if (writingException != null)
                    {
                        try
                        {
                            inputStream.close();
                        }
                        catch (Exception e2)
                        {
                            L.w(this, "failed to terminateAndCleanup input stream after failure", e2);
                        }
                        fail(ApiResult.Fail.Unexpected, writingException);
                        return null;
                    }
                    writtenFiles.add(fileName);
                }
                // Skipped entries are closed unread, which moves the stream to the next entry.
                inputStream.closeEntry();
            }
            L.e(this, "Files extracted.");
            inputStream.close();

            if (TextUtils.isEmpty(url))
            {
                setSuccess();
                return null;
            }

            if (isStopped())
            {
                return null;
            }
            // Only names written in this run are recorded, and an archive with no matching entries
            // records an empty list and still succeeds.
            ThyronPreferences.getInstance(context).setConfigFiles(writtenFiles.toArray(new String[writtenFiles.size()]));
            L.e(this, "Saving configuration files.");

        }
        catch (Exception e)
        {
            fail(ApiResult.Fail.Unexpected, e);
            L.e(this, "Generic error while retrieving the configuration", e);
            return null;
        }
        setSuccess();
        // On success the backend version is returned, unlike the null of the early exits.
        return version;
    }

    /**
     * Accepts exact names from filesNames and picks one terminal variant by link: for example,
     * terminal_BT.cfg is accepted when isUsb is false and terminal_USB.cfg when it is true.
     */
    private boolean isCorrectFile(String fileName) {
        for (String s : filesNames) {
            if (fileName.equals(s)) {
                return true;
            }

            if ("terminal_USB.cfg".equals(fileName)) {
                L.e(this, "Upload USB Terminal Config " + isUsb);
                return isUsb;
            } else if ("terminal_BT.cfg".equals(fileName)) {
                L.e(this, "Upload BT Terminal Config " + !isUsb);
                return !isUsb;
            }
        }

        return false;
    }

    @Override
    protected String getURI()
    {
        return "device_configuration.json";
    }
}
