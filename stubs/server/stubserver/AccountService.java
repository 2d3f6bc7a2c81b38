// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users and account: factoryUserService_*, feedBackService_addFeedBack, paramSetService_getParam,
 * farmQuestionService_addQuestion.
 */
class AccountService {

	static final String[] CERT_TEXTS = {"QTSADMINNAME", "QTSADMINID", "QTSFACTORYNAME", "QTSFACTORYBNO"};
	static final String[] CERT_IMAGES = {"QTSADMINIDIMG1", "QTSADMINIDIMG2", "QTSFACTORYGSP", "QTSFACTORYGMP", "QTSFACTORYBNOIMG"};
	static final String[] CERT_LABELS = {"身份证正面照片", "身份证反面照片", "GSP证书照片", "GMP证书照片", "营业执照照片"};

	static void register(Map<String, StubServer.Command> m) {
		m.put("factoryUserService_login", AccountService::login);
		m.put("factoryUserService_register", AccountService::register);
		m.put("factoryUserService_sendVerifyCode", AccountService::sendVerifyCode);
		m.put("factoryUserService_checkForgetPasswordCode", AccountService::checkForgetPasswordCode);
		m.put("factoryUserService_forgetPassword", AccountService::forgetPassword);
		m.put("factoryUserService_checkChangePhoneCode", AccountService::checkChangePhoneCode);
		m.put("factoryUserService_changePhone", AccountService::changePhone);
		m.put("factoryUserService_updatePassword", AccountService::updatePassword);
		m.put("factoryUserService_bind", AccountService::bind);
		m.put("factoryUserService_index", AccountService::index);
		m.put("factoryUserService_getFactoryUser", AccountService::getFactoryUser);
		m.put("factoryUserService_getCertification", AccountService::getCertification);
		m.put("factoryUserService_certification", AccountService::certification);
		m.put("factoryUserService_getList", AccountService::getList);
		m.put("feedBackService_addFeedBack", AccountService::addFeedBack);
		m.put("paramSetService_getParam", AccountService::getParam);
		m.put("farmQuestionService_addQuestion", AccountService::addQuestion);
	}

	static Map<String, Object> login(Call c) {
		Map<String, Object> u = c.st.user(c.s("QTSPHONE"));
		if (u == null || !u.get("QTSPASSWORD").equals(c.data.get("QTSPASSWORD")))
			throw Call.no("手机号或密码错误！");
		u.put("QTSMESSAGEID", c.s("QTSMESSAGEID"));
		return StubServer.one("QTSLASTLOGIN", c.st.login(c.s("QTSPHONE")));
	}

	static Map<String, Object> register(Call c) {
		String phone = c.s("QTSPHONE");
		if (!Call.isPhone(phone))
			throw Call.no("请输入正确的手机号码！");
		if (c.st.user(phone) != null)
			throw Call.no("该手机号已注册！");
		checkPassword(c.data.get("QTSPASSWORD"));
		if (!c.st.takeCode(phone, c.s("QTSVERIFYCODE")))
			throw Call.no("验证码错误或已过期！");
		Map<String, Object> u = new HashMap<String, Object>();
		u.put("QTSFACTORYUSERID", Call.newId());
		u.put("QTSFACTORYID", Call.newId());
		u.put("QTSPHONE", phone);
		u.put("QTSPASSWORD", c.data.get("QTSPASSWORD"));
		u.put("QTNFACTORYSTATUS", 0);
		u.put("QTSAUTHDESC", "");
		u.put("QTSFACTORYNAME", "");
		c.st.users.add(u);
		return null;
	}

	static Map<String, Object> sendVerifyCode(Call c) {
		if (!Call.isPhone(c.s("QTSPHONE")))
			throw Call.no("请输入正确的手机号码！");
		c.st.issueCode(c.s("QTSPHONE"));
		return null;
	}

	static Map<String, Object> checkForgetPasswordCode(Call c) {
		String phone = c.s("QTSPHONE");
		if (c.st.user(phone) == null)
			throw Call.no("该手机号未注册！");
		if (!c.st.takeCode(phone, c.s("QTSVERIFYCODE")))
			throw Call.no("验证码错误或已过期！");
		c.st.resetChecked.put(phone, System.currentTimeMillis());
		return null;
	}

	static Map<String, Object> forgetPassword(Call c) {
		String phone = c.s("QTSPHONE");
		Long checked = phone == null ? null : c.st.resetChecked.get(phone);
		if (checked == null || System.currentTimeMillis() - checked > State.CODE_LIFE)
			throw Call.no("请先验证手机号！");
		checkPassword(c.data.get("QTSPASSWORD"));
		c.st.user(phone).put("QTSPASSWORD", c.data.get("QTSPASSWORD"));
		c.st.resetChecked.remove(phone);
		return null;
	}

	static Map<String, Object> checkChangePhoneCode(Call c) {
		if (!c.st.takeCode((String) c.user.get("QTSPHONE"), c.s("QTSVERIFYCODE")))
			throw Call.no("验证码错误或已过期！");
		c.st.phoneChecked.put(c.uid(), System.currentTimeMillis());
		return null;
	}

	static Map<String, Object> changePhone(Call c) {
		String phone = c.s("QTSPHONE");
		Long checked = c.st.phoneChecked.get(c.uid());
		if (checked == null || System.currentTimeMillis() - checked > State.CODE_LIFE)
			throw Call.no("请先验证原手机号！");
		if (!Call.isPhone(phone))
			throw Call.no("请输入正确的手机号码！");
		if (c.st.user(phone) != null)
			throw Call.no("该手机号已被使用！");
		if (!c.st.takeCode(phone, c.s("QTSVERIFYCODE")))
			throw Call.no("验证码错误或已过期！");
		c.user.put("QTSPHONE", phone);
		c.st.phoneChecked.remove(c.uid());
		return null;
	}

	static Map<String, Object> updatePassword(Call c) {
		if (!c.user.get("QTSPASSWORD").equals(c.data.get("QTSPASSWORD1")))
			throw Call.no("原密码错误！");
		checkPassword(c.data.get("QTSPASSWORD2"));
		c.user.put("QTSPASSWORD", c.data.get("QTSPASSWORD2"));
		return null;
	}

	static Map<String, Object> bind(Call c) {
		if (!c.user.get("QTSPASSWORD").equals(c.data.get("QTSPASSWORD")))
			throw Call.no("密码错误！");
		if (c.s("QTSWECHATID") == null)
			throw Call.no("微信授权失败！");
		c.user.put("QTSWECHATID", c.s("QTSWECHATID"));
		return null;
	}

	/** RESULT 1 with the four home sections for a certified factory, else RESULT 2 with the status. */
	static Map<String, Object> index(Call c) {
		int status = (int) Call.num(c.user.get("QTNFACTORYSTATUS"));
		if (status != 2) {
			c.result = 2;
			c.top.put("QTNFACTORYSTATUS", status);
			c.top.put("QTSAUTHDESC", c.user.get("QTSAUTHDESC") == null ? "" : c.user.get("QTSAUTHDESC"));
			return null;
		}
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("factoryUserService_getFactoryUser", getFactoryUser(c));
		d.put("userInformationService_countUnread", MessageService.countUnread(c));
		d.put("orderService_countOrder", OrderService.countOrder(c));
		d.put("revenueService_sumRevenueTotal", MoneyService.revenueTotal(c, 0));
		return d;
	}

	static Map<String, Object> getFactoryUser(Call c) {
		return Call.pick(c.user, "QTSFACTORYUSERID", "QTSFACTORYID", "QTSPHONE", "QTSWECHATID", "QTSFACTORYNAME",
				"QTNFACTORYSTATUS", "QTSAUTHDESC", "QTSFACTORYLOGO");
	}

	static Map<String, Object> getCertification(Call c) {
		Map<String, Object> d = Call.pick(c.user, CERT_TEXTS);
		d.putAll(Call.pick(c.user, CERT_IMAGES));
		return d;
	}

	/** Stores the certification (a picture sent as null keeps the stored one); status 1, under review. */
	static Map<String, Object> certification(Call c) {
		if ((int) Call.num(c.user.get("QTNFACTORYSTATUS")) == 2)
			throw Call.no("您的厂家已通过认证！");
		for (String k : CERT_TEXTS)
			if (c.s(k) == null)
				throw Call.no("请填写完整的认证信息！");
		for (int i = 0; i < CERT_IMAGES.length; i++)
			if (!CERT_IMAGES[i].equals("QTSFACTORYGMP") && c.s(CERT_IMAGES[i]) == null && Call.text(c.user.get(CERT_IMAGES[i])) == null)
				throw Call.no("请上传" + CERT_LABELS[i] + "！");
		for (String k : CERT_TEXTS)
			c.user.put(k, c.s(k));
		c.storeImages(c.user, CERT_IMAGES);
		c.user.put("QTNFACTORYSTATUS", 1);
		c.user.put("QTSAUTHDESC", "");
		return null;
	}

	/** The user's questions (the prototype chat's history). */
	static Map<String, Object> getList(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : c.mine(c.st.questions)) {
			Map<String, Object> r = new HashMap<String, Object>(q);
			r.put("FIELD1", q.get("QTSFARMQUESTIONID"));
			rows.add(r);
		}
		return StubServer.list("XXLIST", rows);
	}

	static Map<String, Object> addFeedBack(Call c) {
		if (c.s("QTSFEEDBACKMEMO") == null)
			throw Call.no("请输入反馈内容！");
		if (!Call.isPhone(c.s("QTSUSERPHONE")))
			throw Call.no("请输入正确的手机号码！");
		Map<String, Object> f = Call.pick(c.data, "QTSFEEDBACKMEMO", "QTSUSERPHONE");
		f.put("QTSFEEDBACKID", Call.newId());
		f.put("QTSFACTORYUSERID", c.uid());
		f.put("QTDFEEDBACKTIME", System.currentTimeMillis());
		c.storeImages(f, "QTSFEEDBACKIMG1", "QTSFEEDBACKIMG2", "QTSFEEDBACKIMG3", "QTSFEEDBACKIMG4", "QTSFEEDBACKIMG5");
		c.st.feedbacks.add(f);
		return StubServer.one("QTSFEEDBACKID", f.get("QTSFEEDBACKID"));
	}

	static Map<String, Object> getParam(Call c) {
		String key = c.s("QTSPARAMSETKEY");
		if (key == null || !c.st.params.containsKey(key))
			throw Call.no("参数不存在！");
		return StubServer.one("QTNPARAMSETVALUE", c.st.params.get(key));
	}

	static Map<String, Object> addQuestion(Call c) {
		Map<String, Object> q = new HashMap<String, Object>(c.data);
		q.put("QTSFARMQUESTIONID", Call.newId());
		q.put("QTSFACTORYUSERID", c.uid());
		q.put("QTDQUESTIONTIME", System.currentTimeMillis());
		c.st.questions.add(q);
		return StubServer.one("QTSFARMQUESTIONID", q.get("QTSFARMQUESTIONID"));
	}

	private static void checkPassword(Object password) {
		if (!(password instanceof String) || ((String) password).length() < 6 || ((String) password).length() > 20)
			throw Call.no("密码长度为6-20位！");
	}
}
