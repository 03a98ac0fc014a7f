/*
 * Runs one request in the background and hands its response back on the main thread: only the
 * first argument reaches doRequest, and its result goes unchanged to handleResponse.
 */
package com.company.ydxty;

import android.os.AsyncTask;

import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;

public abstract class AsyncReqTask extends AsyncTask<BaseReq, Void, BaseRes> {

	protected abstract BaseRes doRequest(BaseReq mReq);

	protected abstract void handleResponse(BaseRes res);

	@Override
	protected BaseRes doInBackground(BaseReq... params) {
		return doRequest(params[0]);
	}

	@Override
	public void onPostExecute(BaseRes response) {
		handleResponse(response);
	}

}
