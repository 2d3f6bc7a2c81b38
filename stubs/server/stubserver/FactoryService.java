// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Factory information: factoryService_*, agentReqService_fetchAgentReqList. */
class FactoryService {

	/** The text fields saveFactory merges. */
	static final String[] TEXTS = {"QTSFACTORYMEMO", "QTSFACTORYADDRESS", "QTSFACTORYPHONE", "QTSFACTORYWEBSITE", "QTSFACTORYWEIXIN", "QTSPOLICY"};

	static void register(Map<String, StubServer.Command> m) {
		m.put("factoryService_getFactory", FactoryService::getFactory);
		m.put("factoryService_saveFactory", FactoryService::saveFactory);
		m.put("factoryService_listFactory", FactoryService::listFactory);
		m.put("agentReqService_fetchAgentReqList", FactoryService::fetchAgentReqList);
	}

	static Map<String, Object> getFactory(Call c) {
		Map<String, Object> d = Call.pick(c.user, TEXTS);
		d.putAll(Call.pick(c.user, "QTSFACTORYID", "QTSFACTORYNAME", "QTSFACTORYLOGO", "QTSFACTORYSIGN"));
		return d;
	}

	/** Merges the fields sent (logo and sign pictures are stored as media, their ids kept). */
	static Map<String, Object> saveFactory(Call c) {
		for (String k : TEXTS)
			if (c.data.containsKey(k))
				c.user.put(k, c.s(k) == null ? "" : c.s(k));
		c.storeImages(c.user, "QTSFACTORYLOGO", "QTSFACTORYSIGN");
		return null;
	}

	/** Certified factories whose name contains QTSFACTORYNAME (all for null). */
	static Map<String, Object> listFactory(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : c.st.users)
			if ((int) Call.num(u.get("QTNFACTORYSTATUS")) == 2 && (c.s("QTSFACTORYNAME") == null || String.valueOf(u.get("QTSFACTORYNAME")).contains(c.s("QTSFACTORYNAME"))))
				rows.add(Call.pick(u, "QTSFACTORYID", "QTSFACTORYNAME", "QTSFACTORYADDRESS"));
		return StubServer.list("DATALIST", rows);
	}

	/** This factory's agent (distributor) requests with QTNAGENTREQSTATUS ("0" pending, "1" approved), paged. */
	static Map<String, Object> fetchAgentReqList(Call c) {
		List<Map<String, Object>> rows = c.mine(c.st.agentReqs);
		if (c.s("QTNAGENTREQSTATUS") != null)
			rows = State.where(rows, "QTNAGENTREQSTATUS", c.s("QTNAGENTREQSTATUS"));
		return StubServer.list("DATALIST", c.page(rows));
	}
}
