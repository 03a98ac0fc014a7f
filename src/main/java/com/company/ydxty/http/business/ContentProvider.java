/*
 * Wraps each server action in one method that joins the shared base address with an action path
 * from HttpConstants and passes the request, the expected response class and that URL to the
 * inherited doPost or doGet, returning what they produce. A single shared instance, created on the
 * first getInstance call, serves every caller, so the Context given first is the one handed to
 * HttpManager. Image upload is the exception: it opens its own HttpURLConnection, streams a binary
 * body built here, and stores the raw response text in a BaseRes instead of using the inherited
 * helpers.
 */
package com.company.ydxty.http.business;

import android.content.Context;

import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.http.HttpManager;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.domain.AddPatientInfoReq;
import com.company.ydxty.http.domain.AddPatientInfoRes;
import com.company.ydxty.http.domain.AddPatientReq;
import com.company.ydxty.http.domain.AddressAddReq;
import com.company.ydxty.http.domain.AddressDeleteReq;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.BindDoctorReq;
import com.company.ydxty.http.domain.BuyDeviceReq;
import com.company.ydxty.http.domain.BuyPaperReq;
import com.company.ydxty.http.domain.DeviceBindReq;
import com.company.ydxty.http.domain.DeviceChangeReq;
import com.company.ydxty.http.domain.FeedBackReq;
import com.company.ydxty.http.domain.GetAutoMessageListRes;
import com.company.ydxty.http.domain.GetBloodReq;
import com.company.ydxty.http.domain.GetBloodRes;
import com.company.ydxty.http.domain.GetDoctorListReq;
import com.company.ydxty.http.domain.GetHealthListReq;
import com.company.ydxty.http.domain.GetHealthListRes;
import com.company.ydxty.http.domain.GetOrderListReq;
import com.company.ydxty.http.domain.GetOrderReq;
import com.company.ydxty.http.domain.GetPaperUsedListReq;
import com.company.ydxty.http.domain.GetPatientInfoReq;
import com.company.ydxty.http.domain.GetPatientListReq;
import com.company.ydxty.http.domain.GetPatientListRes;
import com.company.ydxty.http.domain.GetProductInfoReq;
import com.company.ydxty.http.domain.GetTnReq;
import com.company.ydxty.http.domain.LoginRes;
import com.company.ydxty.http.domain.OpenAndCloseReq;
import com.company.ydxty.http.domain.RegisterReq;
import com.company.ydxty.http.domain.UpdateDoctorReq;
import com.company.ydxty.http.domain.UpdateMobileReq;
import com.company.ydxty.http.domain.UpdatePasswordReq;
import com.company.ydxty.http.domain.UpdatePatientInfoReq;
import com.company.ydxty.http.domain.UpdatePatientInfoRes;
import com.company.ydxty.http.domain.UpdateRemindReq;
import com.company.ydxty.http.domain.VersionReq;
import com.company.ydxty.http.domain.VersionRes;
import com.company.ydxty.util.NumberFuncs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络内容的增删改查等操作。
 */
public class ContentProvider extends HttpManager {

	/**
	 * Lazily created shared instance; nothing here resets it, so it lives for the process and
	 * keeps the Context passed on the first call.
	 */
	private static ContentProvider instance = null;

	/**
	 * Protected, so classes in this package and subclasses can still construct one directly and
	 * bypass the shared instance.
	 */
	protected ContentProvider(Context mContext){
		super(mContext);
	}

	/**
	 * Being synchronized makes the null check and the creation one step, so two threads calling at
	 * once cannot build two instances; the Context given on any later call is ignored.
	 */
	public static synchronized  ContentProvider getInstance(Context mContext){
		if(instance == null){
			instance = new ContentProvider(mContext);
		}
		return  instance;
	}

	/**
	 * Every action below, the upload included, is built on this one base, so changing
	 * HttpConstants.ADDRESS moves all requests together.
	 */
	private String getDataAddress(){
		return HttpConstants.ADDRESS;
	}

	/**
	 * Every method below builds its URL as base plus action constant with no separator inserted,
	 * so any slash between them must come from one of the two constants.
	 */
	public BaseRes register(RegisterReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.REGISTER_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	/**
	 * 登陆
	 * @param req
	 * @return
	 */
	public LoginRes login(BaseReq req){
		Class<LoginRes> resClass = LoginRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.LOGIN_ACTION).toString();

		// The cast succeeds only if doPost built an instance of the class passed in; if it returns
		// some other BaseRes, a ClassCastException is thrown here rather than inside doPost.
		return (LoginRes) doPost(req, resClass, httpAddr);
	}

	/**
	 * 获取个人信息
	 * @param req
	 * @return
	 */
	public BaseRes getPatientInfo(GetPatientInfoReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_PATIENTINFO_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	/**
	 * 获取自己的病人信息
	 * @param req
	 * @return
	 */
	public BaseRes getSelfPatientInfo(BaseReq req){
		Class<BaseRes> resClass = BaseRes.class;
		// Unlike getPatientInfo, this takes a plain BaseReq and targets GET_SELF_PATIENT; both
		// return an untyped BaseRes, so callers must read the payload themselves.
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_SELF_PATIENT).toString();

		return doPost(req, resClass, httpAddr);
	}

	/**
	 * 个人信息上传
	 * @param req
	 * @return
	 */
	public UpdatePatientInfoRes updatePatientInfo(UpdatePatientInfoReq req){
		Class<UpdatePatientInfoRes> resClass = UpdatePatientInfoRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.UPDATE_PATIENTINFO_ACTION).toString();

		// Same cast rule as login: the result must be an UpdatePatientInfoRes, or this line
		// throws.
		return (UpdatePatientInfoRes) doPost(req, resClass, httpAddr);
	}

	public AddPatientInfoRes addPatientInfo(AddPatientInfoReq req){
		Class<AddPatientInfoRes> resClass = AddPatientInfoRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.ADD_PATIENT_INFO).toString();

		return (AddPatientInfoRes) doPost(req, resClass, httpAddr);
	}


	public BaseRes bindDevice(DeviceBindReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.DEVICE_BIND_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes changeDevice(DeviceChangeReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.DEVICE_CHANGE_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes getDoctorList(GetDoctorListReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_DOCTOR_LIST_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public GetPatientListRes getPatientList(GetPatientListReq req){
		Class<GetPatientListRes> resClass = GetPatientListRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_PATIENT_LIST_ACTION).toString();

		return (GetPatientListRes) doPost(req, resClass, httpAddr);
	}

	public BaseRes addPatient(AddPatientReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.ADD_PATIENT_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	/**
	 * 购买纸带
	 * @param req
	 * @return
	 */
	public BaseRes buyPaper(BuyPaperReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.BUY_PAPER_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	/**
	 * 购买设备
	 * @param req
	 * @return
	 */
	public BaseRes buyDevice(BuyDeviceReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.BUY_DEVICE_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}


	public BaseRes getOrderList(GetOrderListReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_ORDER_LIST_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public GetAutoMessageListRes getAutoMessageList(BaseReq req){
		Class<GetAutoMessageListRes> resClass = GetAutoMessageListRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_AUTO_MESSAGE_ACTION).toString();

		return (GetAutoMessageListRes) doPost(req, resClass, httpAddr);
	}

	public GetHealthListRes getHealthList(GetHealthListReq req){
		Class<GetHealthListRes> resClass = GetHealthListRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_HEALTH_LIST_ACTION).toString();

		return (GetHealthListRes) doPost(req, resClass, httpAddr);
	}

	public BaseRes getPaperUsedList(GetPaperUsedListReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_PAPER_USED_LIST_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes updateDoctor(UpdateDoctorReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.UPDATE_DOCTOR_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes updatePassword(UpdatePasswordReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.UPDATE_PASSWORD_ACTION).toString();

		// This goes through doGet, while findPassword takes the same UpdatePasswordReq type and
		// uses doPost; switching either one changes how its fields are sent.
		return doGet(req, resClass, httpAddr);
	}
	public BaseRes updateMobile(UpdateMobileReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.UPDATE_MOBILE_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes updateRemind(UpdateRemindReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.UPDATE_REMIND_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes feedback(FeedBackReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.FEED_BACK_ACTION).toString();

		return doPost(req, resClass, httpAddr);
	}

	public GetBloodRes getBloodLog(GetBloodReq req){
		Class<GetBloodRes> resClass = GetBloodRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_BLOOD_ACTION).toString();

		return (GetBloodRes) doPost(req, resClass, httpAddr);
	}

	public VersionRes getVersion(VersionReq req){
		Class<VersionRes> resClass = VersionRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_VERSION_ACTION).toString();

		return (VersionRes) doPost(req, resClass, httpAddr);
	}

	public BaseRes sendSmsCode(BaseReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.SEND_SMS_CODE).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes findPassword(UpdatePasswordReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.FIND_PASSWORD).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes bindDoctor(BindDoctorReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.BIND_DOCTOR).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes openAndClose(OpenAndCloseReq req){
		Class<BaseRes> resClass = BaseRes.class;
		// Despite the method name, this posts to the REMIND_SET action.
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.REMIND_SET).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes getTn(GetTnReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_TN).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes getOrder(GetOrderReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_ORDER).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes closeOrder(GetOrderReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.CLOSE_ORDER).toString();

		// Shares GetOrderReq with getOrder but uses doGet instead of doPost; deliverPay below does
		// the same.
		return doGet(req, resClass, httpAddr);
	}

	public BaseRes deliverPay(GetOrderReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.DELIVER_PAY_ACTION).toString();

		return doGet(req, resClass, httpAddr);
	}

	public BaseRes getAddress(BaseReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_ADDRESS).toString();

		return doPost(req, resClass, httpAddr);
	}


	public BaseRes addAddress(AddressAddReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.ADD_ADDRESS).toString();

		return doPost(req, resClass, httpAddr);
	}

	public BaseRes deleteAddress(AddressDeleteReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.DELETE_ADDRESS).toString();

		// Deleting uses doGet, while addAddress and getAddress use doPost.
		return doGet(req, resClass, httpAddr);
	}

	public BaseRes getProductInfo(GetProductInfoReq req){
		Class<BaseRes> resClass = BaseRes.class;
		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.GET_PRODUCT_INFO).toString();

		// Product info is also fetched with doGet.
		return doGet(req, resClass, httpAddr);
	}


	/**
	 * 上传图片文件
	 * @param req
	 * @param file
	 * @return
	 */
	public BaseRes uploadFile(BaseReq req, File file){

		// Starts from a fresh BaseRes; on success only its xml is set from the response text, and
		// the code is touched only by the final null check.
		BaseRes retVal = new BaseRes();

		String httpAddr = new StringBuilder().append(getDataAddress()).append(HttpConstants.UPLOAD_PICTURE_ACTION).toString();
		// Credentials and sy are appended as they are, giving a URL such as base + action +
		// "?mobile=M&password=P&sy=S&serviceType=1", with serviceType always 1.
		httpAddr = new StringBuilder().append(httpAddr).append("?mobile=").append(req.getMobile())
				.append("&password=").append(req.getPassword()).append("&sy=").append(req.getSy())
				.append("&serviceType=1").toString();
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			// A missing file opens no connection; the method falls through to the final check and
			// returns without contacting the server.
			if (file.exists()) {
				int bufferSize = 1024;
				inputStream = new FileInputStream(file);
				byte[] buffer = new byte[bufferSize];
				// Builds the 16-byte length header that leads the body, from the file length in
				// bytes.
				byte[] lengthByte = NumberFuncs.toByteArray(file.length(), 16);
				URL url = new URL(httpAddr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-type", "image/jpeg");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				// Only the connect phase gets the 10-second limit (1000 × 10 ms); reading the
				// response has no timeout set here.
				conn.setUseCaches(true);
				conn.setConnectTimeout(1000 * 10);
				// On Android this method blocks on network I/O, so it must not run on the main
				// thread.
				conn.connect();
				// The body is header, 8-byte type block, then raw file bytes; for a 50000-byte
				// file that is 16 + 8 + 50000 = 50024 bytes.
				OutputStream outputStream = conn.getOutputStream();
				// 16 字节长度头，后接 8 字节文件类型 "JPG"
				outputStream.write(lengthByte, 0, lengthByte.length);
				// Only the first three bytes are set; the other five stay zero from Java array
				// initialisation, keeping the block at exactly 8 bytes.
				byte[] type = new byte[8];
				type[0] = 74;
				type[1] = 80;
				type[2] = 71;
				outputStream.write(type,0,type.length);

				int len = 0;
				// Copies the file in 1024-byte chunks, writing only the count actually read; a
				// 50000-byte file gives 48 full chunks plus one of 848 bytes.
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				outputStream.flush();
				// Closing the output stream ends the request body before the response is read.
				outputStream.close();

				// For an error HTTP status, HttpURLConnection throws an IOException here, which is
				// caught below, so retVal keeps no xml.
				InputStream responseStram = conn.getInputStream();
				if (responseStram != null) {
					StringBuilder builder = new StringBuilder();

					BufferedReader reader = new BufferedReader(new InputStreamReader(responseStram, "UTF-8"));

					String inLine = null;
					// readLine strips line terminators, so a multi-line response is joined into
					// one string with no separators.
					while ((inLine = reader.readLine()) != null) {
						builder.append(inLine);
					}
					retVal.setXml(builder.toString());
				}
			}
		} catch (Exception e) {
			// Failures are only printed, never rethrown; the caller learns of them through the
			// code set after the finally block.
			e.printStackTrace();
		} finally {
			// Closes the file stream and drops the connection on every path, success or failure.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any path that stored no response text (missing file, exception, or no stream) is
		// reported as SYSTEM_EXCEPTION, provided BaseRes starts with a null xml.
		if (retVal.getXml() == null) {
			retVal.setCode(HttpResponseCode.SYSTEM_EXCEPTION);
		}
		return retVal;
	
	}


}
