// Stand-in for the app's servers: accounts (mobile/Login.aspx with the salted checksum, UserReg.aspx,
// UserFindPwd.aspx, UserRegAuthCode.aspx checkThirdLoad, BlogInfo.aspx, Mobile/UpdateUserInfo.aspx, the head
// picture upload mobile/UploadHead.aspx) and the WeChat and QQ OAuth calls that the sign-in stand-ins lead to.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.StubServer.tag;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import stubserver.Data.ThirdAccount;
import stubserver.Data.User;

class Accounts {

	/** The salt of the login checksum v = MD5(u$$p$$SALT), upper case (LoginActivity). */
	static final String SALT = "YOUR_LOGIN_SALT";

	static void register(StubServer s) {
		// LoginBean: <Result><ResultCode/><ResultDesc/><UserId/><LoginId/><UserName/><Sex/><SessionKey/>...
		s.route("/mobile/Login.aspx", req -> {
			String u = req.param("u"), p = req.param("p");
			User user = req.data.userByLogin(u);
			if (u.isEmpty() || p.isEmpty())
				req.reply(result(4, "用户名或密码不能为空", null));
			else if (!md5(u + "$$" + p + "$$" + SALT).equals(req.param("v")))
				req.reply(result(2, "校验码错误", null));
			else if (user == null)
				req.reply(result(3, "用户不存在", null));
			else if (!user.password.equals(p))
				req.reply(result(1, "密码错误", null));
			else
				req.reply(result(0, "登录成功", tag("UserId", user.id) + tag("LoginId", user.loginId)
						+ tag("UserName", user.nick) + tag("Sex", user.sex) + tag("SessionKey", req.data.newSession(user))
						+ tag("ASP.NET_SessionId", UUID.randomUUID().toString().replace("-", ""))
						+ tag("GroupOrder", user.groupOrder) + tag("Signature", user.signature)));
		});
		// registration: [{"status":"0","info":"..."}] (info without , or : as BaseBean splits on them)
		s.route("/mobile/UserReg.aspx?a=sendAuthCode", req -> {
			String phone = req.param("phone");
			if (!mobile(phone))
				req.reply(status(1, "手机号码不正确"));
			else if (req.data.userByLogin(phone) != null)
				req.reply(status(2, "手机号已注册"));
			else {
				req.data.sendSms(phone, "reg");
				req.reply(status(0, "验证码已发送"));
			}
		});
		s.route("/mobile/UserReg.aspx?a=reg", req -> {
			String phone = req.param("txtPhoneNo"), nick = req.param("txtUserName"), pwd = req.param("txtLoginPass");
			if (nick.isEmpty())
				req.reply(status(1, "请输入昵称"));
			else if (!mobile(phone))
				req.reply(status(2, "手机号码不正确"));
			else if (req.data.userByLogin(phone) != null || req.data.userByLogin(req.param("txtLoginId")) != null)
				req.reply(status(3, "手机号已注册"));
			else if (pwd.isEmpty())
				req.reply(status(4, "请填写密码"));
			else if (!req.data.useCode(phone, "reg", req.param("code")))
				req.reply(status(5, "验证码错误"));
			else {
				User u = newUser(req.data, req.param("txtLoginId").isEmpty() ? phone : req.param("txtLoginId"), pwd, nick);
				u.phone = phone;
				req.reply(status(0, "注册成功"));
			}
		});
		// password reset by an SMS code to the account's phone
		s.route("/mobile/UserFindPwd.aspx", req -> {
			String phone = req.param("phone");
			User u = req.data.userByLogin(req.param("loginId").isEmpty() ? phone : req.param("loginId"));
			if (u == null)
				req.reply(result(1, "用户不存在", null));
			else if (!phone.equals(u.phone))
				req.reply(result(2, "手机号与账号不符", null));
			else if (req.param("action").equalsIgnoreCase("GetValiCode")) {
				req.data.sendSms(phone, "reset");
				req.reply(result(0, "验证码已发送", null));
			} else if (!req.param("action").equalsIgnoreCase("ResetPwd"))
				req.reply(result(5, "未知操作", null));
			else if (req.param("newPwd").isEmpty())
				req.reply(result(4, "请填写新密码", null));
			else if (!req.data.useCode(phone, "reset", req.param("code")))
				req.reply(result(3, "验证码错误", null));
			else {
				u.password = req.param("newPwd");
				req.data.sessions.values().removeIf(id -> id == u.id);
				req.reply(result(0, "密码已重置", null));
			}
		});
		// QQ (type 2) and WeChat (type 3) sign-in: the account of the OpenId, made on first use, password = OpenId
		s.route("/mobile/UserRegAuthCode.aspx?a=checkThirdLoad", req -> {
			String id = req.param("OpenId");
			if (id.isEmpty()) {
				req.reply(status(1, "缺少OpenId"));
				return;
			}
			if (req.data.userByLogin(id) != null) {
				req.reply(status(0, "登录成功"));
				return;
			}
			User u = newUser(req.data, id, id, req.param("UserName").isEmpty() ? "用户" + id : req.param("UserName"));
			u.phone = "";
			u.sex = req.param("sex");
			u.address = req.param("Address");
			u.head = req.param("HeadPath");
			req.reply(status(0, "注册成功"));
		});
		// UserSpaceInfoBean (after a login): <Result>...<SpaceName/><HeadPicUrl/><UploadHeadUrl/>...<grade/></Result>
		s.route("/mobile/BlogInfo.aspx", req -> {
			User u = req.data.user(req.param("UserId"));
			if (u == null)
				req.reply(result(1, "用户不存在", null));
			else if (req.user() != u)
				req.reply(result(2, "请先登录", null));
			else {
				int published = 0, comments = 0;
				for (Data.Clip c : req.data.clips)
					published += c.userId == u.id ? 1 : 0;
				for (Data.Comment c : req.data.comments)
					comments += c.userId == u.id ? 1 : 0;
				req.reply(result(0, "ok", tag("SpaceName", u.nick) + tag("HeadPicUrl", u.head)
						+ tag("UploadHeadUrl", req.data.base() + "mobile/UploadHead.aspx")
						+ tag("UserInfoEditUrl", req.data.base() + "Mobile/UpdateUserInfo.aspx")
						+ tag("HeadPicResizeUrl", u.head) + tag("PhoneNo", u.phone) + tag("Address", u.address)
						+ tag("RemarkCount", comments) + tag("PubClipCount", published)
						+ tag("FollowCount", req.data.followedBy(u.id).size())
						+ tag("FansCount", req.data.fansOf(u.id).size()) + tag("grade", u.level)));
			}
		});
		// head picture (multipart part txtUserHead): kept and served; UploadHeadPicBean reads headUrl:"..."
		s.route("/mobile/UploadHead.aspx", req -> {
			User u = req.user();
			byte[] pic = req.file("txtUserHead");
			if (u == null)
				req.reply("{returnCode:1,desc:请先登录}");
			else if (pic == null || pic.length == 0)
				req.reply("{returnCode:2,desc:没有图片}");
			else {
				String name = req.fileNames.get("txtUserHead");
				String path = "/upload/head_" + u.id + "_" + req.data.newId()
						+ (name != null && name.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
				req.data.files.put(path, pic);
				u.head = req.data.base() + path.substring(1);
				req.reply("{returnCode:0,desc:上传成功,headUrl:\"" + u.head + "\"}");
			}
		});
		// profile edits; NICK and PASSWORD answer with a new session key as ResultDesc (UserInfoEditActivity)
		s.route("/Mobile/UpdateUserInfo.aspx", req -> {
			User u = req.user();
			String action = req.param("action").toUpperCase();
			if (u == null || !req.param("UserId").isEmpty() && !req.param("UserId").equals(String.valueOf(u.id))) {
				req.reply(result(9, "请先登录", null));
				return;
			}
			switch (action) {
			case "GET_PHONE_VALI_CODE":
			case "PHONE": {
				String phone = action.equals("PHONE") ? req.param("Phone") : req.param("newPhone");
				User other = req.data.userByLogin(phone);
				if (!mobile(phone))
					req.reply(result(1, "手机号码不正确", null));
				else if (other != null && other != u)
					req.reply(result(2, "该手机号已被使用", null));
				else if (action.equals("GET_PHONE_VALI_CODE")) {
					req.data.sendSms(phone, "phone");
					req.reply(result(0, "验证码已发送", null));
				} else if (!req.data.useCode(phone, "phone", req.param("AuthCode")))
					req.reply(result(3, "验证码错误", null));
				else {
					u.phone = phone;
					req.reply(result(0, "修改成功", null));
				}
				return;
			}
			case "NICK":
				if (req.param("nick").isEmpty()) {
					req.reply(result(1, "请输入昵称", null));
					return;
				}
				u.nick = req.param("nick");
				req.data.sessions.remove(req.sessionKey());
				req.reply(result(0, req.data.newSession(u), null));
				return;
			case "PASSWORD":
				if (req.param("Password").isEmpty()) {
					req.reply(result(1, "请输入密码", null));
					return;
				}
				u.password = req.param("Password");
				req.data.sessions.values().removeIf(id -> id == u.id);
				req.reply(result(0, req.data.newSession(u), null));
				return;
			case "SEX":
				if (!req.param("Sex").equals("男") && !req.param("Sex").equals("女")) {
					req.reply(result(1, "请选择性别", null));
					return;
				}
				u.sex = req.param("Sex");
				break;
			case "ADDRESS":
				u.address = req.param("Address");
				break;
			case "SIGNATURE":
				u.signature = req.param("Signature");
				break;
			default:
				req.reply(result(1, "未知操作", null));
				return;
			}
			req.reply(result(0, "修改成功", null));
		});

		// WeChat OAuth: a code (from the WeChat stand-in) -> token of the first seeded WeChat account
		s.route("/sns/oauth2/access_token", req -> {
			String code = req.param("code");
			if (req.param("appid").isEmpty() || code.isEmpty() || req.data.wechat.isEmpty())
				req.reply("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
			else if (req.data.tokens.putIfAbsent("code:" + code, "") != null)
				req.reply("{\"errcode\":40163,\"errmsg\":\"code been used\"}");
			else {
				// Any fresh code yields the first seeded WeChat account, unlike WeChat, where a
				// code stands for the user who granted it; appid is only checked to be non-empty
				// and no secret is checked, though WeChat requires one.
				ThirdAccount a = req.data.wechat.get(0);
				// Tokens here never expire or get removed, although the reply carries expires_in
				// 7200 as WeChat's does and WeChat's tokens lapse after that many seconds.
				String token = "AT" + UUID.randomUUID().toString().replace("-", "");
				req.data.tokens.put(token, a.openid);
				req.reply("{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"RT" + token.substring(2)
						+ "\",\"openid\":\"" + a.openid + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"" + a.unionid + "\"}");
			}
		});
		s.route("/sns/userinfo", req -> {
			String openid = req.param("openid");
			ThirdAccount a = null;
			for (ThirdAccount w : req.data.wechat)
				if (w.openid.equals(openid) && openid.equals(req.data.tokens.get(req.param("access_token"))))
					a = w;
			if (a == null)
				req.reply("{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
			else
				req.reply("{\"openid\":" + json(a.openid) + ",\"nickname\":" + json(a.nickname) + ",\"sex\":" + a.sex
						+ ",\"province\":" + json(a.province) + ",\"city\":" + json(a.city) + ",\"country\":\"CN\",\"headimgurl\":"
						+ json(a.head) + ",\"privilege\":[],\"unionid\":" + json(a.unionid) + "}");
		});
		// QQ user info: the seeded account of the openid, or a made-up one for the stand-in's openid
		StubServer.Route qq = req -> {
			String openid = req.param("openid");
			// Only checks that openid and access_token are present, whereas QQ validates the token
			// itself; an unknown openid also gets a made-up account here instead of an error.
			if (openid.isEmpty() || req.param("access_token").isEmpty()) {
				req.reply("{\"ret\":100016,\"msg\":\"access token check failed\"}");
				return;
			}
			ThirdAccount a = null;
			for (ThirdAccount q : req.data.qq)
				if (q.openid.equals(openid))
					a = q;
			if (a == null) {
				a = new ThirdAccount();
				a.openid = openid;
				a.nickname = "QQ用户" + openid.substring(Math.max(0, openid.length() - 4));
				a.sex = "男";
				a.province = "广东";
				a.city = "深圳";
				a.head = req.data.base() + "pic/qq_" + openid.hashCode() + ".png";
			}
			req.reply("{\"ret\":0,\"msg\":\"\",\"nickname\":" + json(a.nickname) + ",\"gender\":" + json(a.sex)
					+ ",\"province\":" + json(a.province) + ",\"city\":" + json(a.city) + ",\"figureurl_qq_1\":"
					+ json(a.head) + ",\"figureurl_qq_2\":" + json(a.head) + "}");
		};
		s.route("/user/get_user_info", qq);
		s.route("/user/get_simple_userinfo", qq);
	}

	static User newUser(Data d, String loginId, String password, String nick) {
		User u = new User();
		u.id = d.newId();
		u.loginId = loginId;
		u.password = password;
		u.nick = nick;
		u.phone = "";
		u.sex = "";
		u.address = "";
		u.signature = "";
		d.users.add(u);
		return u;
	}

	static boolean mobile(String phone) {
		return phone.matches("1\\d{10}");
	}

	static String status(int code, String info) {
		return "[{\"status\":\"" + code + "\",\"info\":\"" + info + "\"}]";
	}

	static String json(String s) {
		return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, d));
	}
}
