// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message centre: userInformationService_*. Informations of type "1" are the blackboard
 * (BLACKBOARD), type "2" system messages (SYSTEM); each reaches a user as a delivery with its own
 * read state.
 */
class MessageService {

	static void register(Map<String, StubServer.Command> m) {
		m.put("userInformationService_fetchInformationList", MessageService::fetchInformationList);
		m.put("userInformationService_countUnread", MessageService::countUnread);
		m.put("userInformationService_readInformation", MessageService::readInformation);
	}

	/** The token user's messages of QTNINFORMATIONTYPE (all for null), newest first, paged. */
	static Map<String, Object> fetchInformationList(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : messages(c))
			if (c.s("QTNINFORMATIONTYPE") == null || c.s("QTNINFORMATIONTYPE").equals(r.get("QTNINFORMATIONTYPE")))
				rows.add(r);
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(Call.num(b.get("QTDINFORMATIONTIME")), Call.num(a.get("QTDINFORMATIONTIME")));
			}
		});
		return StubServer.list("DATALIST", c.page(rows));
	}

	static Map<String, Object> countUnread(Call c) {
		int blackboard = 0, system = 0;
		for (Map<String, Object> r : messages(c))
			if ("0".equals(r.get("QTNSTATUS"))) {
				if ("1".equals(r.get("QTNINFORMATIONTYPE")))
					blackboard++;
				else if ("2".equals(r.get("QTNINFORMATIONTYPE")))
					system++;
			}
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("BLACKBOARD", blackboard);
		d.put("SYSTEM", system);
		return d;
	}

	/** Marks the delivery QTSUSERINFORMATIONID read. */
	static Map<String, Object> readInformation(Call c) {
		List<Map<String, Object>> mine = State.where(c.mine(c.st.deliveries), "QTSUSERINFORMATIONID", c.s("QTSUSERINFORMATIONID"));
		if (mine.isEmpty())
			throw Call.no("消息不存在！");
		for (Map<String, Object> d : mine)
			d.put("QTNSTATUS", "1");
		return null;
	}

	/** The user's deliveries joined with their informations. */
	private static List<Map<String, Object>> messages(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : c.mine(c.st.deliveries)) {
			Map<String, Object> r = new HashMap<String, Object>(State.find(c.st.informations, "QTSINFORMATIONID", d.get("QTSINFORMATIONID")));
			r.put("QTNSTATUS", Call.text(d.get("QTNSTATUS")));
			r.put("QTSUSERINFORMATIONID", d.get("QTSUSERINFORMATIONID"));
			rows.add(r);
		}
		return rows;
	}
}
