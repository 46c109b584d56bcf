package com.melvevia.rupayrechargenew.Util;

import com.melvevia.rupayrechargenew.Api.Response.RechargeResponse;

/**
 * The BC details answer: a table of BCDetail rows.
 */
public class BCDetailResponse extends RechargeResponse {
}
