/*
 * Base class for managers that send a BaseReq and return a filled BaseRes. doPost and doGet first
 * fill an empty mobile and password from stored preferences, hashing the password, and then run
 * the request's validate. They then flatten the request's fields by reflection into name-value
 * pairs and send them through a fresh HttpCoreClient, which is shut down in finally. The HTTP
 * status becomes the response code and the UTF-8 body becomes its xml. Any exception is mapped to
 * an HttpResponseCode failure code with a message.
 */
package com.company.ydxty.http;

import android.content.Context;
import android.text.TextUtils;

import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.MD5;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class HttpManager {

	protected Context context;

	protected HttpManager(Context context) {
		this.context = context;
	}

	protected void buildParams(BaseReq request, Map<String, Object> params) {

		buildParams(request.getClass(), request, params);

	}

	/**
	 * Copies the declared fields of clz, then its superclasses, into the map, static fields
	 * included. A same-named superclass field overwrites the subclass value, and null values are
	 * stored. On the first failing read it logs and returns, leaving the map partly filled.
	 */
	private void buildParams(Class<? extends BaseReq> clz, Object object,
			Map<String, Object> params) {
		Field[] fields = clz.getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			Field fieldObj = fields[i];
			fieldObj.setAccessible(true);
			String field = fieldObj.getName();

			try {
				params.put(field, fields[i].get(object));
			} catch (Exception e) {
				LogUtil.loge(getClass(), LogUtil.getStackTrace(e));
				return;
			}

		}

		// getSuperclass returns null after Object, which ends the recursion.
		Class<? super BaseReq> superClz = (Class) clz.getSuperclass();
		if (superClz != null) {
			buildParams((Class) superClz, object, params);
		}
	}

	protected void buildParams(BaseReq request, List<BasicNameValuePair> params)
			throws Exception {
		buildParams(request.getClass(), request, params);
	}

	/**
	 * Unlike the map variant, this one skips null values, turns the rest into strings with
	 * String.valueOf, and lets a failing read throw to the caller. Same-named fields on several
	 * levels are all added.
	 */
	private void buildParams(Class<? extends BaseReq> clz, Object object,
			List<BasicNameValuePair> params) throws Exception {
		Field[] fields = clz.getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			Field fieldObj = fields[i];
			fieldObj.setAccessible(true);
			String field = fieldObj.getName();

			Object fieldVal = fields[i].get(object);
			LogUtil.logd(getClass(), "field = " + field);
			// the password value is a credential and stays out of the log
			LogUtil.logd(getClass(), "fieldVal = "
					+ ("password".equals(field) ? "******" : fieldVal));
			if (fieldVal != null) {
				params.add(new BasicNameValuePair(field, String
						.valueOf(fieldVal)));
			}
		}

		Class<? super BaseReq> superClz = (Class) clz.getSuperclass();
		if (superClz != null) {
			buildParams((Class) superClz, object, params);
		}
	}

	protected BaseRes doPost(BaseReq request, Class<? extends BaseRes> clz,
			String httpAddr) {
		BaseRes response = null;
		HttpCoreClient coreHttpClient = null;
		boolean isShutdownHttpClient = false;
		try {

			response = clz.newInstance();
			String mobile = PreferenceUtils.getPrefString(context,
					PreferenceConstants.USER_ACCOUNT, "");
			String password = PreferenceUtils
					.getPrefString(context, PreferenceConstants.USER_PASSWORD, "");

			// An empty mobile is filled from the stored account, so an empty string is sent when
			// none is stored.
			if (TextUtils.isEmpty(request.getMobile())) {
				request.setMobile(mobile);
			}

			if (TextUtils.isEmpty(request.getPassword())) {

				if (TextUtils.isEmpty(request.getSy())) {
					request.setSy("1234");
				}
				// For example, stored password "abc" with sy "1234" sends the MD5 of "abc1234". A
				// password already set on the request is sent unchanged.
				request.setPassword(new MD5().getMD5ofStr(password
						+ request.getSy()));
			}

			// 验证参数
			if (!request.validate(response)) {
				// The response goes back exactly as validate left it, and no client exists yet, so
				// finally skips shutdown.
				isShutdownHttpClient = false;
				return response;
			}

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			try {
				buildParams(request, params);
			} catch (Exception e) {
				response.setCode(HttpResponseCode.SYSTEM_EXCEPTION);
				response.setDesc("请求数据转换失败,请稍后再试");
				isShutdownHttpClient = false;
				return response;
			}

			coreHttpClient = new HttpCoreClient();
			// The flag is set right after creation, so finally shuts the client down even if post
			// throws or the null-response branch returns.
			isShutdownHttpClient = true;
			HttpResponse httpResponse = coreHttpClient
					.post(httpAddr, params);

			if (httpResponse == null) {
				LogUtil.loge(getClass(), "http response is null.");
				response.setCode(HttpResponseCode.SYSTEM_EXCEPTION);
				response.setDesc("网络通信异常,请稍后再试");
				return response;
			}

			// The code is the HTTP status as text, for example 200 becomes "200". It is not one of
			// the four-digit codes in HttpResponseCode.
			String code = httpResponse.getStatusLine().getStatusCode() + "";

			response.setCode(code);

			// The body is read inside try, so it is consumed before finally shuts the client down.
			response.setXml(EntityUtils.toString(httpResponse.getEntity(),
					"UTF-8"));

		} catch (Exception e) {
			LogUtil.logd(getClass(), "e = " + e.getMessage());
			setExceptionResponse(e, response);
		} finally {
			if (isShutdownHttpClient)
				coreHttpClient.shutdownHttpClient();
		}

		LogUtil.logd(getClass(), "code = " + response.getCode());
		LogUtil.logd(getClass(), "xml = " + response.getXml());
		return response;
	}

	protected BaseRes doGet(BaseReq request, Class<? extends BaseRes> clz,
			String httpAddr) {
		BaseRes response = null;
		HttpCoreClient coreHttpClient = null;
		boolean isShutdownHttpClient = false;
		try {

			response = clz.newInstance();
			String mobile = PreferenceUtils.getPrefString(context, PreferenceConstants.USER_ACCOUNT, "");
			String password = PreferenceUtils.getPrefString(context, PreferenceConstants.USER_PASSWORD, "");

			if (TextUtils.isEmpty(request.getMobile())) {
				request.setMobile(mobile);
			}

			if (TextUtils.isEmpty(request.getPassword())) {

				// Unlike doPost, this always overwrites sy with "1234" when the password is empty,
				// replacing any sy the caller set.
				request.setSy("1234");
				request.setPassword(new MD5().getMD5ofStr(password
						+ request.getSy()));
			} 

			// 验证参数
			if (!request.validate(response)) {
				isShutdownHttpClient = false;
				return response;
			}

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			try {
				buildParams(request, params);
			} catch (Exception e) {
				response.setCode(HttpResponseCode.SYSTEM_EXCEPTION);
				response.setDesc("请求数据转换失败,请稍后再试");
				isShutdownHttpClient = false;
				return response;
			}

			coreHttpClient = new HttpCoreClient();
			isShutdownHttpClient = true;

			LogUtil.logd(getClass(), "httpAddr =" + httpAddr);
			HttpResponse httpResponse = coreHttpClient
					.get(httpAddr, params);

			if (httpResponse == null) {
				LogUtil.loge(getClass(), "http response is null.");
				response.setCode(HttpResponseCode.SYSTEM_EXCEPTION);
				response.setDesc("网络通信异常,请稍后再试");
				return response;
			}
			LogUtil.logd(getClass(), "response code = "+httpResponse.getStatusLine().getStatusCode());
			String code = httpResponse.getStatusLine().getStatusCode() + "";

			response.setCode(code);

			response.setXml(EntityUtils.toString(httpResponse.getEntity(),
					"UTF-8"));
		} catch (Exception e) {
			LogUtil.logd(getClass(), "异常信息:" + e.getMessage());
			setExceptionResponse(e, response);
		} finally {
			if (isShutdownHttpClient)
				coreHttpClient.shutdownHttpClient();
		}

		LogUtil.logd(getClass(), "xml = " + response.getXml());
		return response;
	}

	/**
	 * Picks the code and message by exception type, defaulting to SYSTEM_EXCEPTION. For example,
	 * an HttpException with status 404 gets HTTP_EXCEPTION and a message ending in "-404". A
	 * status of -1 adds no suffix.
	 */
	private void setExceptionResponse(Exception e, BaseRes response) {
		String code = HttpResponseCode.SYSTEM_EXCEPTION;
		String desc = "系统处理失败,请稍后再试";

		if (e instanceof SocketException) {
			code = HttpResponseCode.HTTP_SOKET_EXCEPTION;
			desc = "网络连接超时,请检查服务器设置是否正确";
		} else if (e instanceof SocketTimeoutException) {
			code = HttpResponseCode.HTTP_SOKET_TIMEOUT;
			desc = "网络通信超时,请检查服务器设置是否正确";
		} else if (e instanceof HttpException) {
			code = HttpResponseCode.HTTP_EXCEPTION;
			desc = "网络通信失败,请检查服务器设置是否正确";
			HttpException httpEx = (HttpException) e;
			if (httpEx.getStatusCode() != -1) {
				desc += "-" + httpEx.getStatusCode();
			}
			LogUtil.loge(getClass(), LogUtil.getStackTrace(e));
		} else {
			LogUtil.loge(getClass(), LogUtil.getStackTrace(e));
		}

		response.setCode(code);
		response.setDesc(desc);
	}
}
