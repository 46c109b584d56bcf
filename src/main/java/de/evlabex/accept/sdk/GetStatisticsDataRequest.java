/*
 * Builds an authorized GET for payment total sums over a date range and turns the JSON reply into
 * PaymentStatistics. The constructor sets every query parameter: device locale, start and end
 * dates, an optional comma-joined 'only' filter, the group, and subgroup only when it is true. The
 * group and subgroup flag are kept in fields because parsing needs them again.
 */
package de.evlabex.accept.sdk;

import android.annotation.SuppressLint;

import de.evlabex.accept.sdk.model.PaymentStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetStatisticsDataRequest is used to perform the "GET /payments/total_sums"
 * request.
 */
@SuppressLint("SimpleDateFormat")
class GetStatisticsDataRequest extends CustomRequest<PaymentStatistics>
{
    private boolean subGroup = false;
    private String group;

    /**
     * Dates are sent as yyyy-MM-dd; the "only" values are joined with commas.
     */
    GetStatisticsDataRequest(Date startTime, Date endTime, String[] only, String group, boolean subgroup)
    {
        super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
        addGETParam(RequestParam.AUTH_TOKEN);

        // Three-letter ISO 639-2 code of the default locale, for example "eng" for English.
        String language = Locale.getDefault().getISO3Language();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        this.group = group;

        addGETParam("locale", language);
        addGETParam("start_date", format.format(startTime));
        addGETParam("end_date", format.format(endTime));
        // An empty array joins to "", so the 'only' parameter is left out; a null array throws in
        // getParamOnly.
        if (!getParamOnly(only).equalsIgnoreCase(""))
        {
            addGETParam("only", getParamOnly(only));
        }
        addGETParam("group", group);
        this.subGroup = subgroup;
        // When false, no subgroup parameter is sent at all, rather than "false".
        if (subGroup)
        {
            addGETParam("subgroup", String.valueOf(subgroup));
        }
    }

    @Override
    protected String getURI()
    {
        return "payments/total_sums.json";
    }

    @Override
    protected void preExecuteRequest()
    {
    }

    @Override
    protected PaymentStatistics parseResponse(String response) throws JSONException, ParseException
    {
        JSONObject responseJson = new JSONObject(response);

        PaymentStatistics statis = new PaymentStatistics(responseJson, subGroup, group);

        return statis;
    }

    /**
     * Joins entries with commas and no spaces: {"a","b","c"} gives "a,b,c", one entry gives
     * itself, and none gives "".
     */
    private String getParamOnly(String[] paramArr)
    {
        StringBuilder paramSB = new StringBuilder("");
        for (int i = 0; i < paramArr.length; i++)
        {
            if (i == 0)
            {
                paramSB.append(paramArr[i]);
            }
            else
            {
                paramSB.append(",").append(paramArr[i]);
            }
        }
        return paramSB.toString();
    }

}
