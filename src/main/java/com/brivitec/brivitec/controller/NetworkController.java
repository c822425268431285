/*
 * Builds and sends every request the app makes to its backend API, plus one user lookup on the
 * Weibo API. Each public method gathers the fields for one server action, names the action through
 * fixed m=content, c=api and a=<action> parameters, and picks a parser for the reply. It then
 * hands off to a private helper. GET requests carry their fields in the query string, POST
 * requests carry them as form pairs, and uploads use a multipart body. The helpers (doGet, doPost,
 * doFilePost) add the current user's token when DianzhuangApplication holds user info, wrap
 * everything in a RequestTask with "url" and "httpmethod" entries, attach the caller's
 * ITaskFinishListener and execute the task. The class keeps no state of its own besides the base
 * URL; login data is read from the application at the moment each request is built.
 */
package com.brivitec.brivitec.controller;

import android.content.Context;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.model.Location;
import com.brivitec.brivitec.model.NULLResult;
import com.brivitec.brivitec.network.CustomMultipartEntity;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.RequestTask;
import com.brivitec.brivitec.network.TaskParams;
import com.brivitec.brivitec.parser.BannerListParser;
import com.brivitec.brivitec.parser.BaseParser;
import com.brivitec.brivitec.parser.CatsListParser;
import com.brivitec.brivitec.parser.DianzhuangListParser;
import com.brivitec.brivitec.parser.DianzhuangParser;
import com.brivitec.brivitec.parser.DianzhuangyuyuePostParser;
import com.brivitec.brivitec.parser.GongzhonghaoListParser;
import com.brivitec.brivitec.parser.IParser;
import com.brivitec.brivitec.parser.LoginParser;
import com.brivitec.brivitec.parser.MycheParser;
import com.brivitec.brivitec.parser.NearbyParser;
import com.brivitec.brivitec.parser.NewsListParser;
import com.brivitec.brivitec.parser.ShangjiaListParser;
import com.brivitec.brivitec.parser.ShoucangListParser;
import com.brivitec.brivitec.parser.UserInfoDataParser;
import com.brivitec.brivitec.parser.UserInfoParser;
import com.brivitec.brivitec.parser.VarietyParser;
import com.brivitec.brivitec.parser.YuyueListParser;
import com.brivitec.brivitec.parser.YuyueParser;
import com.brivitec.brivitec.parser.ZhuangyouquanListParser;
import com.brivitec.brivitec.parser.ZhuangyouquanParser;
import com.brivitec.brivitec.utils.LogUtil;
import com.brivitec.brivitec.utils.LoginUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Only static methods and one constant, so callers never create an instance; each call builds its
 * own RequestTask and parameter objects and shares nothing with other calls except the base URL.
 */
public class NetworkController {

	/**
	 * Read once when the class initialises, from the "brivitec.api" system property or else the
	 * default shown. It ends in '?', so the GET builders append "m=content&..." straight after it,
	 * while the POST paths send to it unchanged and put every field in the body.
	 */
	private static final String URL_BASE_DIANZHUANG = System.getProperty("brivitec.api", "http://api.example/index.php?");

	
	// 发布分享
	public static void publishFeed(Context context, String uid, String text,
			ArrayList<String> files, String atUids, String lat, String lng,
			boolean isSyncWeibo, ITaskFinishListener listener) {

		// The upload goes to the bare base URL; the action name and all fields travel as multipart
		// parts instead of in the query string.
		String url = URL_BASE_DIANZHUANG;

		// The progress callback only logs the number it is given under the "dev" tag; upload
		// progress does not reach the caller's listener.
		CustomMultipartEntity multipartContent = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						LogUtil.d("dev", "upload size:" + num);
					}
				});
		// StringBody and URLEncoder.encode declare UnsupportedEncodingException. The catch only
		// prints the trace, so parts added after the failing one are left out while the file loop
		// and the post still run.
		try {
			multipartContent.addPart("m", new StringBody("content"));
			multipartContent.addPart("c", new StringBody("api"));
			multipartContent.addPart("a", new StringBody("publicshare"));
			multipartContent.addPart("userid", new StringBody(uid));
			// The text is percent-encoded before it goes into the part, so the server receives,
			// for example, "a b" as "a+b" and must decode it. Only lat, lng and atUids get a null
			// default below; text and uid do not.
			String utftext=URLEncoder.encode(text,"UTF-8");
			multipartContent.addPart("text", new StringBody(utftext));

			// Null coordinates and mention lists become empty strings, so these parts are present
			// even when the caller has no location or no one to mention.
			lat = lat == null ? "" : lat;
			multipartContent.addPart("lat", new StringBody(lat));
			lng = lng == null ? "" : lng;
			multipartContent.addPart("lng", new StringBody(lng));
			atUids = atUids == null ? "" : atUids;
			multipartContent.addPart("post_to_userid", new StringBody(atUids));

			// Weibo sync adds two parts, social=sina and a Weibo access token; when the flag is
			// false neither part is sent.
			if (isSyncWeibo) {
				multipartContent.addPart("social", new StringBody("sina"));
				String token = "";
				// A stored login type of exactly 101 takes the token from the app's login info;
				// any other type reads it from LoginUtil's saved Weibo info for this context.
				// getLoginInfo() is dereferenced without a null check, so sync needs a login
				// record.
				if (DianzhuangApplication.getLoginInfo().getLoginType() != 101) {
					token = LoginUtil.getWeiboInfo(context).getAccessToken();
				} else {
					token = DianzhuangApplication.getLoginInfo()
							.getAccessToken();
				}
				// doFilePost later adds its own part named token, holding the app user token,
				// whenever user info exists. With sync on, the body can then carry two token
				// parts: the Weibo one first, the app one after it.
				multipartContent.addPart("token", new StringBody(token));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		// The files list must be non-null, because size() is called on it. The index, not the
		// number of existing files, picks the part name: indexes 0–3 map to file1–file4 and index
		// 4 and up are dropped. A missing file leaves its slot empty; for example, [missing,
		// b.jpg] sends only file2=b.jpg.
		int size = files.size();
		for (int i = 0; i < size; i++) {
			String filePath = files.get(i);
			final File file = new File(filePath);
			if (file.exists()) {
				switch (i) {
				case 0:
					multipartContent.addPart("file1", new FileBody(file));
					break;

				case 1:
					multipartContent.addPart("file2", new FileBody(file));
					break;

				case 2:
					multipartContent.addPart("file3", new FileBody(file));
					break;
					
				case 3:
					multipartContent.addPart("file4", new FileBody(file));
					break;	

				default:
					break;
				}
			}
		}
		multipartContent.getContentLength();

		// The reply is parsed into a BaseResponse, and the caller's listener is attached to the
		// upload task inside doFilePost.
		doFilePost(context, url, multipartContent, new BaseParser(
				BaseResponse.class), listener);

	}

	// 提交电桩
		public static void Tijiaodianzhuang(Context context, String uid,
				int dianzhuangleixing, String shiyongchexing, String mingchengtxt,
				String shuliangtxt, String dizhitxt, String dianhuatxt,
				String beizhutxt, ArrayList<String> files, Double lat, Double lng,
				String province, String city, String address, String jiagetxt,
				ITaskFinishListener listener) {

			// Like publishFeed, this posts a multipart body to the bare base URL, with the action
			// fenxiangdianzhuang in the a part.
			String url = URL_BASE_DIANZHUANG;

			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							LogUtil.d("dev", "upload size:" + num);
						}
					});
			// Any UnsupportedEncodingException is only logged, so the method continues to the file
			// loop and the post with whatever parts were added before the failure.
			try {
				multipartContent.addPart("m", new StringBody("content"));
				multipartContent.addPart("c", new StringBody("api"));
				multipartContent.addPart("a", new StringBody("fenxiangdianzhuang"));
				multipartContent.addPart("userid", new StringBody(uid));

				// The int type code is turned into text by string concatenation, for example 2
				// becomes "2".
				multipartContent.addPart("dianzhuangleixing", new StringBody(dianzhuangleixing + ""));
				// Free-text fields (car models, name, address text, remark, province, city,
				// address) are percent-encoded before going into their parts. The quantity, phone
				// and price strings below are sent exactly as given.
				String shiyongchexingutf = URLEncoder.encode(shiyongchexing, "UTF-8");
				multipartContent.addPart("shiyongchexing", new StringBody(shiyongchexingutf));

				String mingchengtxtutf = URLEncoder.encode(mingchengtxt, "UTF-8");
				multipartContent.addPart("mingchengtxt", new StringBody(
						mingchengtxtutf));

				multipartContent.addPart("shuliangtxt", new StringBody(shuliangtxt));

				String dizhitxtutf = URLEncoder.encode(dizhitxt, "UTF-8");
				multipartContent.addPart("dizhitxt", new StringBody(dizhitxtutf));

				multipartContent.addPart("dianhuatxt", new StringBody(dianhuatxt));

				String beizhutxtutf = URLEncoder.encode(beizhutxt, "UTF-8");
				multipartContent.addPart("beizhutxt", new StringBody(beizhutxtutf));

				String provinceutf = URLEncoder.encode(province, "UTF-8");
				multipartContent.addPart("province", new StringBody(provinceutf));

				String cityutf = URLEncoder.encode(city, "UTF-8");
				multipartContent.addPart("city", new StringBody(cityutf));

				String addressutf = URLEncoder.encode(address, "UTF-8");
				multipartContent.addPart("address", new StringBody(addressutf));

				// The coordinates are boxed Doubles, so concatenation gives their decimal text,
				// for example 31.2 becomes "31.2", and a null gives the literal text "null" rather
				// than throwing.
				multipartContent.addPart("lat", new StringBody(lat + ""));
				multipartContent.addPart("lng", new StringBody(lng + ""));

				multipartContent.addPart("jiage", new StringBody(jiagetxt));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}

			// The same slot rule as publishFeed applies: list position i fills part file(i+1) only
			// when that file exists, and a fifth or later path is ignored.
			int size = files.size();
			for (int i = 0; i < size; i++) {
				String filePath = files.get(i);
				final File file = new File(filePath);
				if (file.exists()) {
					switch (i) {
					case 0:
						multipartContent.addPart("file1", new FileBody(file));
						break;

					case 1:
						multipartContent.addPart("file2", new FileBody(file));
						break;

					case 2:
						multipartContent.addPart("file3", new FileBody(file));
						break;
						
					case 3:
						multipartContent.addPart("file4", new FileBody(file));
						break;	

					default:
						break;
					}
				}
			}
			multipartContent.getContentLength();

			// The reply is parsed into a BaseResponse; doFilePost adds the user token part before
			// sending.
			doFilePost(context, url, multipartContent, new BaseParser(
					BaseResponse.class), listener);

		}
	
		/* 获取车型 */
		public static void getPetVariety(Context context,
				ITaskFinishListener listener) {
			// The GET URL becomes the base plus "m=content&c=api&a=getchexing"; doGet then appends
			// "&token=…" when user info exists. No caller input goes into this request.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getchexing");

			doGet(context, sb.toString(), new VarietyParser(), listener);
		}
		
		/**忘记密码第一步验证码 */
		public static void forgotGetVerify(Context context, String phone,String verifyCode,ITaskFinishListener listener) {
			// The fields go in the POST body as form pairs. doPost adds a token pair to this same
			// list when user info exists, so the server may receive six pairs instead of five.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c","api"));
			nameValuePairs.add(new BasicNameValuePair("a","dogetpasswordcheckcode"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("verifyCode", verifyCode));

			doPost(context, url, nameValuePairs, new BaseParser(BaseResponse.class),
					listener);
		}
		
		/**忘记密码修改密码 */
		public static void forgotModifyPwd(Context context, String phone,String pwd,String repwd,ITaskFinishListener listener) {
			// The new password and its repeat are both sent. Any check that they match is left to
			// the server, since nothing here compares them.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c","api"));
			nameValuePairs.add(new BasicNameValuePair("a","dogetpassword"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("password", pwd));
			nameValuePairs.add(new BasicNameValuePair("repassword", repwd));

			doPost(context, url, nameValuePairs, new BaseParser(BaseResponse.class),
					listener);
		}
		
		/***** 注册获取验证码 *****/
		public static void getVerifyCode(Context context, String phone,
				ITaskFinishListener listener) {
			// The phone number is appended to the query string without URL encoding, so it must
			// already be URL-safe; a null phone becomes the text "null".
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("register");
			sb.append("&");
			sb.append("phone=");
			sb.append(phone);

			doGet(context, sb.toString(), new BaseParser(BaseResponse.class),
					listener);
		}
		
		
		/**获取用户昵称 */
		public static void getUserNickname(Context context, String chatusername,
				ITaskFinishListener listener) {
			// The chat user name is appended without URL encoding, so characters such as '&' or
			// spaces would change the query; callers must pass URL-safe names.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getusernicknamebychatname");
			sb.append("&");
			sb.append("chatusername=");
			sb.append(chatusername);
			doGet(context, sb.toString(), new BaseParser(BaseResponse.class),
					listener);
		}
		
		/***忘记密码获取验证码*/
		public static void getPasswordVerifyCode(Context context, String phone,
				ITaskFinishListener listener) {
			// This is the same GET shape as getVerifyCode but with the getpassword action; the
			// phone goes into the URL unencoded.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getpassword");
			sb.append("&");
			sb.append("phone=");
			sb.append(phone);

			doGet(context, sb.toString(), new BaseParser(BaseResponse.class),
					listener);
		}
		
		/* 登录用户修改密码 */
		public static void Editpasword(Context context, String userid, String pwd,
				String repwd, ITaskFinishListener listener) {

			// Concatenating userid with "" turns a null user id into the text "null" instead of a
			// null pair value.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c", "api"));
			nameValuePairs.add(new BasicNameValuePair("a", "editpassword"));
			nameValuePairs.add(new BasicNameValuePair("userid", userid+""));
			
			nameValuePairs.add(new BasicNameValuePair("password", pwd));
			nameValuePairs.add(new BasicNameValuePair("repassword", repwd));

			doPost(context, url, nameValuePairs, new BaseParser(BaseResponse.class),
					listener);
		}
				
		/***** 注册请求 *****/
		public static void doRegister(Context context, String phone,
				String verifyCode, String password, String nicknametxt,
				ITaskFinishListener listener) {
			// The reply to a registration is parsed by LoginParser, the same parser phoneLogin
			// uses, so the caller receives login data from a successful sign-up.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c", "api"));
			nameValuePairs.add(new BasicNameValuePair("a", "doregister"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("verifyCode", verifyCode));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("nickname", nicknametxt));

			doPost(context, url, nameValuePairs, new LoginParser(), listener);
		}
		
		/*****登录接口*****/
		public static void phoneLogin(Context context, String phone,
				String password, ITaskFinishListener listener) {
			// Login credentials travel in the POST body, not the URL. If user info is already
			// present, doPost also adds that user's token to the body.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c", "api"));
			nameValuePairs.add(new BasicNameValuePair("a", "login"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("password", password));

			doPost(context, url, nameValuePairs, new LoginParser(), listener);
		}
		
		
		/**** 获取微博用户信息 */

		public static void getUserInfo(Context context,
				ITaskFinishListener listener, String uid, String accessToken) {

			// This is the only request to a host other than the base URL; the fixed string after
			// source= is sent as the app key. doGet still appends "&token=" with the app's own
			// user token when user info exists, so that parameter also reaches this host.
			String url = "https://api.weibo.com/2/users/show.json?";
			StringBuilder sb = new StringBuilder(url);
			
			sb.append("source=");
			sb.append("YOUR_WEIBO_APP_KEY");
			sb.append("&");
			sb.append("uid=");
			sb.append(uid);
			sb.append("&");
			sb.append("access_token=");
			sb.append(accessToken);

			doGet(context, sb.toString(), new UserInfoParser(), listener);
		}
		
		/* 获取通讯录 */
		public static void getTongxunlu(Context context, ITaskFinishListener listener,
				String uid, int page, String lat, String lng) {
			// The page number and raw lat/lng strings are appended directly; null coordinates
			// appear as the text "null". The reply is parsed with NearbyParser, the same parser
			// the nearby-people list uses.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("myfriends");
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			sb.append("&");
			sb.append("userid=");
			sb.append(uid);
			sb.append("&");
			sb.append("lat=");
			sb.append(lat);
			sb.append("&");
			sb.append("lng=");
			sb.append(lng);
			doGet(context, sb.toString(), new NearbyParser(), listener);
		}
		
		/* 获取附近的人 */
		public static void getNearbyPets(Context context,
				ITaskFinishListener listener, String lat, String lng, int page,
				int pageSize) {
			
			// getdUserInfo() is dereferenced here without a null check, unlike in doGet, so this
			// call needs a logged-in user. The results are requested sorted by distance.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("userlist");
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			sb.append("&");
			sb.append("lat=");
			sb.append(lat);
			sb.append("&");
			sb.append("lng=");
			sb.append(lng);
			sb.append("&");
			sb.append("user_id=");
			sb.append(DianzhuangApplication.getdUserInfo().getUid());
			sb.append("&");
			sb.append("sort=");
			sb.append("distance");
			doGet(context, sb.toString(), new NearbyParser(), listener);
		}
		
		/* 获取用户的桩友圈 */
		public static void getUserFeeds(Context context,
				ITaskFinishListener listener, String uid, String fid, int page,
				int pageSize) {
			// Unlike most list calls in this class, this one sends the page size as pagesize,
			// alongside the user id, fid and page.
			String url = URL_BASE_DIANZHUANG;

			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("zhuangyouquanlistbyuser");
			sb.append("&");
			sb.append("userid=");
			sb.append(uid);
			sb.append("&");
			sb.append("fid=");
			sb.append(fid);
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			sb.append("&");
			sb.append("pagesize=");
			sb.append(pageSize);

			doGet(context, sb.toString(), new ZhuangyouquanListParser(),
					listener);
		}
		
		/************************** 电桩相关接口 ***********************/
		
		/* 获取电桩 */
		public static void getDianzhuangVistion(Context context,
				ITaskFinishListener listener) {
			// This uses the same dianzhuanglist action as getDianzhuangList but with no filters,
			// and its reply is read with the generic BaseParser rather than DianzhuangListParser.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("dianzhuanglist");

			doGet(context, sb.toString(), new BaseParser(BaseResponse.class),
					listener);
			
			
		}

		/* 获取电桩 */
		public static void getDianzhuangList(Context context,
				ITaskFinishListener listener, String type, String chexing, String zhuangtai, Location location, String province,
				String city) {
			// type, chexing and zhuangtai are appended raw, while province and city are
			// URL-encoded. The lat/lng pair is added only when a Location is given, so a null
			// location asks for the list without a position.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("dianzhuanglist");
			sb.append("&");
			sb.append("type=");
			sb.append(type);
			sb.append("&");
			sb.append("chexing=");
			sb.append(chexing);
			sb.append("&");
			sb.append("zhuangtai=");
			sb.append(zhuangtai);
			sb.append("&");
			sb.append("province=");
			// If encoding fails, only the trace is printed. The URL then ends at "province="
			// without the city parameter, and the request is still sent.
			try {
				sb.append(URLEncoder.encode(province, "UTF-8"));
				sb.append("&");
				sb.append("city=");
				sb.append(URLEncoder.encode(city, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (location != null) {
				sb.append("&");
				sb.append("lat=");
				sb.append(location.lat);
				sb.append("&");
				sb.append("lng=");
				sb.append(location.lng);
			
			}
			doGet(context, sb.toString(), new DianzhuangListParser(),
					listener);
			
		}
		
		/* 获取全部电桩列表 */
		public static void getDianzhuangListAll(Context context,
				ITaskFinishListener listener, String userid) {
			// Requests the full list for one user with no paging or filters, using the same list
			// parser as the filtered queries.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("dianzhuanglistall");
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);
	
			doGet(context, sb.toString(), new DianzhuangListParser(),
					listener);
		}
		
		/* 获取电桩 */
		public static void getDianzhuangListData(Context context,
				ITaskFinishListener listener, String type, String chexing,String zhuangtai,
				String lat,String lng,String province,String city,int page) {
			// This is a paged version of the filtered list. Unlike getDianzhuangList, the lat and
			// lng strings are appended even when null, which produces "lat=null".
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("dianzhuanglistdata");
			sb.append("&");
			sb.append("type=");
			sb.append(type);
			sb.append("&");
			sb.append("chexing=");
			sb.append(chexing);
			sb.append("&");
			sb.append("zhuangtai=");
			sb.append(zhuangtai);
			sb.append("&");
			sb.append("province=");
			try {
				sb.append(URLEncoder.encode(province, "UTF-8"));
				sb.append("&");
				sb.append("city=");
				sb.append(URLEncoder.encode(city, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&");
			sb.append("lat=");
			sb.append(lat);
			sb.append("&");
			sb.append("lng=");
			sb.append(lng);
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			doGet(context, sb.toString(), new DianzhuangListParser(),
					listener);
		}
		
		
		/* 获取电桩详情 */
		public static void getDianzhuangInfo(Context context,
				ITaskFinishListener listener, int id,String lat,String lng) {
			// The detail request carries the caller's position, so the reply can relate the item
			// to where the user is.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("dianzhuanginfo");
			sb.append("&");
			sb.append("id=");
			sb.append(id);
			sb.append("&");
			sb.append("lat=");
			sb.append(lat);
			sb.append("&");
			sb.append("lng=");
			sb.append(lng);

			doGet(context, sb.toString(), new DianzhuangParser(), listener);
		}
		
		/*桩友圈分享列表*/
		public static void getZhuangyouquanlist(Context context,
				ITaskFinishListener listener,int page,int pageSize){
			// Only the page number is sent; pageSize is a parameter of the method but does not
			// appear in the URL.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("zhuangyouquanlist");
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			doGet(context, sb.toString(), new ZhuangyouquanListParser(),
					listener);
		}
		
		/*获取桩友圈分享详情*/
		public static void getZhuangyouquanInfo(Context context,
				ITaskFinishListener listener,int id){
			// Fetches one share by its numeric id and parses it with the single-item
			// ZhuangyouquanParser.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getzhuangyouquaninfo");
			sb.append("&");
			sb.append("id=");
			sb.append(id);
			doGet(context, sb.toString(), new ZhuangyouquanParser(),
					listener);
		}
		
		/*赞桩友圈*/
		public static void Zhuangyouquandanzan(Context context,
				ITaskFinishListener listener,int id,String userid){
			// A like is sent as a GET with shareid and userid. NULLResult tells BaseParser that no
			// payload is expected beyond the base response.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("zhuangyouquanaddlike");
			sb.append("&");
			sb.append("shareid=");
			sb.append(id);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);
			doGet(context, sb.toString(), new BaseParser(
					NULLResult.class), listener);
		}
		
		/* 关注 */
		public static void AddFriends(Context context,
				ITaskFinishListener listener, String userid, String fuserid) {
			// The follow request puts the user id and the followed user's id (fuserid) in the
			// query string and expects no payload.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("addfriends");
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);
			sb.append("&");
			sb.append("fuserid=");
			sb.append(fuserid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);
		}

		/* 删除分享 */
		public static void shanchufenxiang(Context context,
				ITaskFinishListener listener, int id, String userid) {
			// Deleting a share sends its id as shareid along with the acting user id.
			String url = URL_BASE_DIANZHUANG;

			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("delfenxiangbyid");
			sb.append("&");
			sb.append("shareid=");
			sb.append(id);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);

		}

		/* 获取预约数 */
		public static void getYuYueCount(Context context,
				ITaskFinishListener listener,
				String userid) {
			// The count comes back through BaseParser with NULLResult, so the number has to be
			// read from the base response fields rather than from a typed result.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("myappointmentcount");
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);
		}

		/* 接受预约 */
		public static void jieshouyuyue(Context context,
				ITaskFinishListener listener, String yuyueid, String userid) {
			// This and the four booking actions below (quxiaoyuyue, jujueyuyue, wanchengyuyue,
			// shanchuyuyue) share one shape: a GET naming the action, the booking id as yuyueid
			// and the acting user id, with no payload expected. Only the a value differs.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("jieshouyuyue");
			sb.append("&");
			sb.append("yuyueid=");
			sb.append(yuyueid);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);
		}

		/* 取消预约 */
		public static void quxiaoyuyue(Context context,
				ITaskFinishListener listener, String yuyueid, String userid) {
			// Cancels a booking; the query matches jieshouyuyue except for the action name.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("quxiaoyuyue");
			sb.append("&");
			sb.append("yuyueid=");
			sb.append(yuyueid);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);
		}

		//拒绝预约
		public static void jujueyuyue(Context context, ITaskFinishListener listener,
				String yuyueid, String userid) {
			// Rejects a booking; the query matches jieshouyuyue except for the action name.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("jujueyuyue");
			sb.append("&");
			sb.append("yuyueid=");
			sb.append(yuyueid);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);
			
		}

		/* 完成预约 */
		public static void wancheng(Context context,
				ITaskFinishListener listener, String yuyueid, String userid) {
			// Marks a booking finished through the wanchengyuyue action, which differs from the
			// method's own name.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("wanchengyuyue");
			sb.append("&");
			sb.append("yuyueid=");
			sb.append(yuyueid);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);

		}

		/* 删除预约 */
		public static void shanchuyuyue(Context context,
				ITaskFinishListener listener, String yuyueid, String userid) {
			// Deletes a booking; the query matches the other booking actions except for the action
			// name.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("shanchuyuyue");
			sb.append("&");
			sb.append("yuyueid=");
			sb.append(yuyueid);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);

		}

		/* 删除桩友圈评论 */
		public static void ZhuangyouquanShanchuapinglun(Context context,
				ITaskFinishListener listener, String id, String userid) {
			// The id argument is sent as pinglunid, the comment id, not as a share id.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("delfenxiangpinglunbyid");
			sb.append("&");
			sb.append("pinglunid=");
			sb.append(id);
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);

			doGet(context, sb.toString(), new BaseParser(NULLResult.class),
					listener);

		}
		
		/* 添加桩友圈评论 */
		public static void ZhuangyouquanAddPinglun(Context context,
				ITaskFinishListener listener, int id, String userid,
				String parentuserid, String content) {

			// The comment text goes in the POST body rather than the URL, so free text with '&' or
			// spaces needs no manual encoding here. The numeric share id is converted to text.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("m", "content"));
			params.add(new BasicNameValuePair("c", "api"));
			params.add(new BasicNameValuePair("a", "zhuangyouquanaddpinglun"));
			params.add(new BasicNameValuePair("shareid", id + ""));
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("parentuserid", parentuserid));
			params.add(new BasicNameValuePair("content", content));

			doPost(context, url, params, new BaseParser(NULLResult.class),
					listener);

		}
		
		/* 添加评论电桩 */
		public static void DianzhuangAddpinglun(Context context,
				ITaskFinishListener listener, int id, String userid,
				float pingfen, String content) {

			// The float rating is converted with string concatenation, for example 4.5f becomes
			// "4.5" and 4f becomes "4.0".
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("m", "content"));
			params.add(new BasicNameValuePair("c", "api"));
			params.add(new BasicNameValuePair("a", "dianzhuangaddpinglun"));
			params.add(new BasicNameValuePair("dianzhuangid", id + ""));
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("pingfen", pingfen + ""));
			params.add(new BasicNameValuePair("content", content));

			doPost(context, url, params, new BaseParser(NULLResult.class),
					listener);

		}
		
		/* 获取我的预约列表 */
		public static void getMyyuyue(Context context,
				ITaskFinishListener listener, int page, int pageSize) {
			// This uses the same myappointment action as getYuyuelist but sends no userid, leaving
			// the server to identify the user from the token doGet appends.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("myappointment");
			sb.append("&");
			sb.append("page=");
			sb.append(page);

			doGet(context, sb.toString(), new YuyueListParser(),
					listener);
		}

		/* 获取我收藏的电桩 */
		public static void getShoucanglist(Context context,
				ITaskFinishListener listener, String uid, int page, int pageSize) {
			// Only the page goes into the URL; the uid and pageSize arguments are not sent, so the
			// user is identified by the appended token.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("mycollection");
			sb.append("&");
			sb.append("page=");
			sb.append(page);

			doGet(context, sb.toString(), new ShoucangListParser(),
					listener);
		}
		
		
		//用户车信息
		public static void getCarInfo(Context context,
				ITaskFinishListener listener,
				String uid) {
			// Sends the getuserinfo action for the given user id; the reply is read as user data
			// by UserInfoDataParser.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getuserinfo");
			sb.append("&");
			sb.append("userid=");
			sb.append(uid);

			doGet(context, sb.toString(), new UserInfoDataParser(),
					listener);
		}
		

		/**聊天用户名查找车主信息*/
		public static void getCarInfoByChatUsername(Context context,
				ITaskFinishListener listener,
				String chatusername) {
			// This is the same lookup as getCarInfo but keyed by chat user name, which is appended
			// without URL encoding.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getuserinfobychatusername");
			sb.append("&");
			sb.append("chatusername=");
			sb.append(chatusername);
			

			doGet(context, sb.toString(), new UserInfoDataParser(),
					listener);
		}
		
		
		
		
		
		/*获取预约信息*/
		public static void getYuyueInfo(Context context,
				ITaskFinishListener listener,
				String yuyueid, String userid,String lat,String lng) {
			// The booking detail request carries the caller's position with the booking and user
			// ids, and YuyueParser reads a single booking.
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getyuyueinfo");
			sb.append("&");
			sb.append("userid=");
			sb.append(userid);
			sb.append("&");
			sb.append("yuyueid=");
			sb.append(yuyueid);
			sb.append("&");
			sb.append("lat=");
			sb.append(lat);
			sb.append("&");
			sb.append("lng=");
			sb.append(lng);

			doGet(context, sb.toString(), new YuyueParser(),
					listener);
		}

		
		
		
		/* 获取用户分享列表 */
		public static void getUserCarFeedList(Context context,

		ITaskFinishListener listener, String uid, int page, int pageSize) {

			// The mylog action returns the user's own posts, parsed by MycheParser; only userid
			// and page are sent.
			String url = URL_BASE_DIANZHUANG;

			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("mylog");
			sb.append("&");
			sb.append("userid=");
			sb.append(uid);
			sb.append("&");
			sb.append("page=");
			sb.append(page);

			doGet(context, sb.toString(), new MycheParser(), listener);

		}
		
		
		/* 提交预约 */
		public static void PostYuyue(Context context, int dianzhuangid,
				String userid, String yuyueshijian, String useraddress,
				String userweizhi, ITaskFinishListener listener) {
			// Creates a booking by POST; the numeric charger id is converted to text and the
			// booking time, address and position text are sent as given.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("m", "content"));
			params.add(new BasicNameValuePair("c", "api"));
			params.add(new BasicNameValuePair("a", "postyuyue"));
			params.add(new BasicNameValuePair("dianzhuangid", dianzhuangid + ""));
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("yuyueshijian", yuyueshijian));
			params.add(new BasicNameValuePair("useraddress", useraddress));
			params.add(new BasicNameValuePair("userweizhi", userweizhi));
			doPost(context, url, params, new DianzhuangyuyuePostParser(),
					listener);
		}

		/*获取我提交的预约列表*/
		public static void getYuyuelist(Context context,
				ITaskFinishListener listener, String uid, int page, int pageSize) {

			// The bookings the user has made: the myappointment action with page and userid.
			String url = URL_BASE_DIANZHUANG;

			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("myappointment");
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			sb.append("&");
			sb.append("userid=");
			sb.append(uid);

			doGet(context, sb.toString(), new YuyueListParser(), 
					listener);

		}
		
		/*获取我收到的预约列表*/
		public static void getShoudaoYuyuelist(Context context,
				ITaskFinishListener listener, String uid, int page, int pageSize) {

			// The bookings the user has received, from the myappointmentshoudao action; the query
			// has the same shape as getYuyuelist.
			String url = URL_BASE_DIANZHUANG;

			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("myappointmentshoudao");
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			sb.append("&");
			sb.append("userid=");
			sb.append(uid);

			doGet(context, sb.toString(), new YuyueListParser(), 
					listener);

		}
		
		
		/* 获取商家列表 */
		public static void getShangjiaList(Context context,
				ITaskFinishListener listener, int page, String smingcheng,
				String sfaren, String sfanwei) {
			// All three search strings are percent-encoded into the same variables before the URL
			// is built. If encoding fails, the ones not yet encoded stay in raw form.
			String url = URL_BASE_DIANZHUANG;
			try {
				smingcheng = URLEncoder.encode(smingcheng, "UTF-8");
				sfaren = URLEncoder.encode(sfaren, "UTF-8");
				sfanwei = URLEncoder.encode(sfanwei, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("companylist");
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			sb.append("&");
			sb.append("mingcheng=");
			sb.append(smingcheng);
			sb.append("&");
			sb.append("faren=");
			sb.append(sfaren);
			sb.append("&");
			sb.append("fanwei=");
			sb.append(sfanwei);

			doGet(context, sb.toString(), new ShangjiaListParser(), listener);
		}
		
		/**
		 * 修改用户信息
		 * 
		 * @param context
		 * @param uid
		 * @param nickname
		 * @param signature
		 * @param sex
		 * @param listener
		 */
		public static void modifyMyInfo(Context context, String uid, String nickname,
				String signature, int sex, String mychongdianleixing,
				String wodechexingtxt, String birthday, String lat, String lng, String address,
				ITaskFinishListener listener) {
			// The profile update is posted as form pairs, and its reply is parsed by LoginParser,
			// the parser used for login, so the caller gets login-shaped user data back. The int
			// sex is sent as its decimal text.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c", "api"));
			nameValuePairs.add(new BasicNameValuePair("a", "edituserinfo"));
			nameValuePairs.add(new BasicNameValuePair("userid", uid));
			nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			nameValuePairs.add(new BasicNameValuePair("sex", sex + ""));
			nameValuePairs.add(new BasicNameValuePair("chongdianleixing",
					mychongdianleixing));
			nameValuePairs.add(new BasicNameValuePair("chexing", wodechexingtxt));
			nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
			nameValuePairs.add(new BasicNameValuePair("lat", lat));
			nameValuePairs.add(new BasicNameValuePair("lng", lng));
			nameValuePairs.add(new BasicNameValuePair("address", address));

			doPost(context, url, nameValuePairs, new LoginParser(), listener);
		}

		/**
		 * 上传我的头像
		 * 
		 * @param context
		 * @param uid
		 * @param filePath
		 * @param listener
		 */
		public static void uploadMyProfile(Context context, String uid,
				String filePath, ITaskFinishListener listener) {
			// This uses a plain MultipartEntity, so no progress is logged for the photo upload.
			String url = URL_BASE_DIANZHUANG;
			MultipartEntity multipartContent = new MultipartEntity();
			final File file = new File(filePath);
			// The request is built and sent only when the file exists. For a missing path nothing
			// is sent and the listener is never attached, so the caller gets no callback.
			if (file.exists()) {
				try {
					multipartContent.addPart("m", new StringBody("content"));
					multipartContent.addPart("c", new StringBody("api"));
					multipartContent.addPart("a", new StringBody("edituserphoto"));
					multipartContent.addPart("userid", new StringBody(uid));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The photo part is added outside the try block because FileBody does not throw
				// the encoding exception.
				multipartContent.addPart("photo", new FileBody(file));
				doFilePost(context, url, multipartContent, new BaseParser(
						NULLResult.class), listener);

			}
		}

		/**
		 * Sends the user's current place by POST. location is dereferenced for every field, so it
		 * must not be null, and its name is sent as address.
		 */
		public static void UpdateUserLocation(Context context, String uid,
				Location location, ITaskFinishListener listener) {
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c", "api"));
			nameValuePairs.add(new BasicNameValuePair("a", "updatelocation"));
			nameValuePairs.add(new BasicNameValuePair("userid", uid));

			nameValuePairs.add(new BasicNameValuePair("address", location.name));
			nameValuePairs.add(new BasicNameValuePair("province", location.province));
			nameValuePairs.add(new BasicNameValuePair("city", location.city));
			nameValuePairs.add(new BasicNameValuePair("lat", location.lat));
			nameValuePairs.add(new BasicNameValuePair("lng", location.lng));
			doPost(context, url, nameValuePairs, new BaseParser(BaseResponse.class),
					listener);
		}
		
		/* 电桩反馈 */
		public static void Dianzhuangfankui(Context context, String uid,
				 int dianzhuangid,String type,
				Location location, String content, ITaskFinishListener listener) {
			// The feedback type, charger id and text are always sent. The place fields are added
			// only when a Location is given, so feedback can be sent without a position.
			String url = URL_BASE_DIANZHUANG;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m", "content"));
			nameValuePairs.add(new BasicNameValuePair("c", "api"));
			nameValuePairs.add(new BasicNameValuePair("a", "dianzhuangfankui"));
			nameValuePairs.add(new BasicNameValuePair("userid", uid));
			nameValuePairs.add(new BasicNameValuePair("type", type));
			nameValuePairs.add(new BasicNameValuePair("dianzhuangid", dianzhuangid + ""));
			nameValuePairs.add(new BasicNameValuePair("content", content));
			if (location != null) {
				nameValuePairs.add(new BasicNameValuePair("address", location.name));
				nameValuePairs.add(new BasicNameValuePair("province", location.province));
				nameValuePairs.add(new BasicNameValuePair("city", location.city));
				nameValuePairs.add(new BasicNameValuePair("lat", location.lat));
				nameValuePairs.add(new BasicNameValuePair("lng", location.lng));
			}
			doPost(context, url, nameValuePairs, new BaseParser(BaseResponse.class),
					listener);
		}

		/**
		 * Most GET builders end up here. The token is appended with a leading '&', which relies on
		 * the URL already having a query; every caller in this class has at least m=content in it.
		 * For a URL ending in "a=getcats&parentid=0" the result ends in
		 * "&parentid=0&token=<token>"; a null token appends "token=null".
		 */
		private static RequestTask doGet(Context context, String url,
				IParser parser, ITaskFinishListener listener) {
			RequestTask task = new RequestTask(context, parser, null);
			
			if(DianzhuangApplication.getdUserInfo()!=null){
				String token=DianzhuangApplication.getdUserInfo().getToken();
				url=url+"&token="+token;
			}
			
			// The "url" and "httpmethod" entries are what RequestTask reads to choose the request
			// type, and the listener is set before execute() so it is in place when the task
			// finishes.
			TaskParams params = new TaskParams();
			params.put("url", url);
			params.put("httpmethod", "GET");
			task.setTaskFinishListener(listener);
			task.execute(params);
			return task;
		}
		
		/**
		 * Same as the GET helper above, except that setType passes the caller's type string to the
		 * task before it runs.
		 */
		private static RequestTask doGet(Context context, String url , String type,
				IParser parser, ITaskFinishListener listener) {
			RequestTask task = new RequestTask(context, parser, null);
			task.setType(type);
			if(DianzhuangApplication.getdUserInfo()!=null){
				String token=DianzhuangApplication.getdUserInfo().getToken();
				url=url+"&token="+token;
			}
			TaskParams params = new TaskParams();
			params.put("url", url);
			params.put("httpmethod", "GET");
			task.setTaskFinishListener(listener);
			task.execute(params);
			return task;
		}

		/**
		 * Same as the typed GET helper, but with the parameters in a different order and nothing
		 * returned, so the caller cannot keep a handle on the task.
		 */
		private static void doGet(Context context, String url, IParser parser,
				ITaskFinishListener listener, String type) {
			RequestTask task = new RequestTask(context, parser, null);
			task.setType(type);
			if(DianzhuangApplication.getdUserInfo()!=null){
				String token=DianzhuangApplication.getdUserInfo().getToken();
				url=url+"&token="+token;
			}
			TaskParams params = new TaskParams();
			params.put("url", url);
			params.put("httpmethod", "GET");
			task.setTaskFinishListener(listener);
			task.execute(params);
		}

		/**
		 * The token is added to the caller's own list as the last pair. If one list were reused
		 * for a second call, it would end up holding two token pairs.
		 */
		private static void doPost(Context context, String url,
				List<NameValuePair> nameValuePairs, IParser parser,
				ITaskFinishListener listener, String type) {
			RequestTask task = new RequestTask(context, parser, null);
			task.setType(type);
			TaskParams params = new TaskParams();
			params.put("url", url);
			params.put("httpmethod", "POST");
			if(DianzhuangApplication.getdUserInfo()!=null){
				String token=DianzhuangApplication.getdUserInfo().getToken();
				nameValuePairs.add(new BasicNameValuePair("token",token));
			}
			// The form pairs go to the task through setPostParams, while the URL and method go
			// through TaskParams; both are set before execute().
			task.setPostParams(nameValuePairs);
			task.setTaskFinishListener(listener);
			task.execute(params);
		}

		/**
		 * This is the form POST used by every public POST method here; it matches the typed
		 * version above minus setType.
		 */
		private static void doPost(Context context, String url,
				List<NameValuePair> nameValuePairs, IParser parser,
				ITaskFinishListener listener) {
			RequestTask task = new RequestTask(context, parser, null);
			TaskParams params = new TaskParams();
			params.put("url", url);
			params.put("httpmethod", "POST");
			if(DianzhuangApplication.getdUserInfo()!=null){
				String token=DianzhuangApplication.getdUserInfo().getToken();
				nameValuePairs.add(new BasicNameValuePair("token",token));
			}
			task.setPostParams(nameValuePairs);
			task.setTaskFinishListener(listener);
			task.execute(params);
		}

		/**
		 * The token part is added before the task is created, so it is the last part in the body.
		 * When publishFeed has already added a Weibo token part, both parts are sent.
		 */
		private static void doFilePost(Context context, String url,
				MultipartEntity multipartEntity, IParser parser,
				ITaskFinishListener listener) {
			if(DianzhuangApplication.getdUserInfo()!=null){
				String token=DianzhuangApplication.getdUserInfo().getToken();
				try {
					multipartEntity.addPart("token", new StringBody(token));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// This RequestTask constructor takes the multipart entity itself, and "POST_FILE"
			// marks the request as a file upload rather than a form POST.
			RequestTask task = new RequestTask(context, parser, multipartEntity,
					null);
			TaskParams params = new TaskParams();
			params.put("url", url);
			params.put("httpmethod", "POST_FILE");
			task.setTaskFinishListener(listener);
			task.execute(params);
		}
		
		/**
		 * 获取新闻列表
		 * 
		 * @param context
		 * @param listener
		 * @param page
		 * @param catid
		 * @param key
		 * @param modelid
		 */
		public static void getNewsList(Context context, ITaskFinishListener listener,int page, String catid, String key,String modelid) {
			// Only the search key is percent-encoded; catid and modelid are appended raw, and a
			// null one appears as "null".
			String url = URL_BASE_DIANZHUANG;
			try {
				key = URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("newslist");
			sb.append("&");
			sb.append("page=");
			sb.append(page);
			sb.append("&");
			sb.append("catid=");
			sb.append(catid);
			sb.append("&");
			sb.append("modelid=");
			sb.append(modelid);
			sb.append("&");
			sb.append("key=");
			sb.append(key);
			doGet(context, sb.toString(), new NewsListParser(), listener);
		}
		
		/**
		 * Fetches the categories under one parent id; the int is appended as its decimal text.
		 */
		public static void getCatsList(Context context, ITaskFinishListener listener,int parentid) {
			String url = URL_BASE_DIANZHUANG;
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getcats");
			sb.append("&");
			sb.append("parentid=");
			sb.append(parentid);
			doGet(context, sb.toString(), new CatsListParser(), listener);
		}
		
		/**
		 * Sends the getdianzhuangvisition action with no input of its own; the reply is read only
		 * as a base response.
		 */
		public static void getVisition(Context context, ITaskFinishListener listener) {
			String url = URL_BASE_DIANZHUANG;	
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getdianzhuangvisition");
			doGet(context, sb.toString(), new BaseParser(BaseResponse.class), listener);
		}
		
		/**
		 * Sends the getbannerlist action with no input of its own, parsed by BannerListParser.
		 */
		public static void getBannersList(Context context, ITaskFinishListener listener) {
			String url = URL_BASE_DIANZHUANG;	
			StringBuilder sb = new StringBuilder(url);
			sb.append("m=");
			sb.append("content");
			sb.append("&");
			sb.append("c=");
			sb.append("api");
			sb.append("&");
			sb.append("a=");
			sb.append("getbannerlist");
			doGet(context, sb.toString(), new BannerListParser(), listener);
		}
		
		/* 获取公众号列表 */
			public static void getGongzhonghao(Context context, ITaskFinishListener listener,String lat,String lng, int page,
					int pageSize) {
				
				// This mirrors getNearbyPets with the gongzhonghao action. It reads the user id
				// from getdUserInfo() without a null check, so it needs a logged-in user, and
				// pageSize is not sent.
				String url = URL_BASE_DIANZHUANG;
				StringBuilder sb = new StringBuilder(url);
				sb.append("m=");
				sb.append("content");
				sb.append("&");
				sb.append("c=");
				sb.append("api");
				sb.append("&");
				sb.append("a=");
				sb.append("gongzhonghao");
				sb.append("&");
				sb.append("page=");
				sb.append(page);
				sb.append("&");
				sb.append("lat=");
				sb.append(lat);
				sb.append("&");
				sb.append("lng=");
				sb.append(lng);
				sb.append("&");
				sb.append("user_id=");
				sb.append(DianzhuangApplication.getdUserInfo().getUid());
				sb.append("&");
				sb.append("sort=");
				sb.append("distance");
				doGet(context, sb.toString(), new NearbyParser(), listener);
			}
			
			
			/*公众号最新资讯*/
			public static void getGongzhonghaoNewsList(Context context, ITaskFinishListener listener,String userid,String lat, String lng,
					int page, int pageSize) {
				// The caller's userid and the stored user id are both sent, as userid and user_id.
				// The stored one is read without a null check, so a logged-in user is required.
				String url = URL_BASE_DIANZHUANG;
				StringBuilder sb = new StringBuilder(url);
				sb.append("m=");
				sb.append("content");
				sb.append("&");
				sb.append("c=");
				sb.append("api");
				sb.append("&");
				sb.append("a=");
				sb.append("getgongzhonghaonewslist");
				sb.append("&");
				sb.append("userid=");
				sb.append(userid);
				sb.append("&");
				sb.append("page=");
				sb.append(page);
				sb.append("&");
				sb.append("lat=");
				sb.append(lat);
				sb.append("&");
				sb.append("lng=");
				sb.append(lng);
				sb.append("&");
				sb.append("user_id=");
				sb.append(DianzhuangApplication.getdUserInfo().getUid());
				sb.append("&");
				sb.append("sort=");
				sb.append("distance");
				doGet(context, sb.toString(), new GongzhonghaoListParser(), listener);
			}

}
