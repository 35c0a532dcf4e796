/*
 * Part of BackendStub, the stand-in for the chain's backend web service (tests and local runs):
 * profiles (AES with net.miredex.security.Cryptography, keyed by Constants.DefaultKey or the
 * profile's ConsumerGuid), the ExternalShoppingList.asmx and Alert.asmx web methods, consumer
 * alerts and error logs, all kept in memory from the seeds in backend-data.json.
 */
package net.miredex.stubservice;

import static net.miredex.stubservice.BackendStub.M;
import static net.miredex.stubservice.BackendStub.array;
import static net.miredex.stubservice.BackendStub.b;
import static net.miredex.stubservice.BackendStub.ci;
import static net.miredex.stubservice.BackendStub.copy;
import static net.miredex.stubservice.BackendStub.d;
import static net.miredex.stubservice.BackendStub.i;
import static net.miredex.stubservice.BackendStub.l;
import static net.miredex.stubservice.BackendStub.obj;
import static net.miredex.stubservice.BackendStub.s;
import static net.miredex.stubservice.BackendStub.with;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.miredex.security.Cryptography;
import net.miredex.stubservice.BackendStub.Reply;
import net.miredex.utilities.Constants;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

class StubAccounts {

	private static final String[] TEXT_FIELDS = { "UserName", "Password", "FirstName", "LastName", "Email",
			"PrimaryAddress", "SecondaryAddress", "City", "State", "PostalCode", "Phone", "ExternalID", "FoodExclusions" };
	private static final String[] INT_FIELDS = { "PrimaryStoreID", "Vegetarian", "Vegan", "Kosher", "Calories",
			"Carbohydrate", "TotalFat", "SaturatedFat", "Cholesterol", "Calcium", "Iron", "DietaryFiber", "Sodium" };
	private static final String[] BOOLEAN_FIELDS = { "DailyEmail", "MonthlyEmail" };

	private final StubData data;
	private final Map<Integer, ObjectNode> profiles = new LinkedHashMap<Integer, ObjectNode>();
	private final Map<Integer, ObjectNode> lists = new LinkedHashMap<Integer, ObjectNode>();
	private final Map<Integer, Integer> alertStatus = new HashMap<Integer, Integer>();
	final List<Map<String, String>> errorLogs = new ArrayList<Map<String, String>>();
	private int nextProfileID = 1000, nextListID = 1000;

	StubAccounts(JsonNode root, StubData data) {
		this.data = data;
		data.accounts = this;
		for (JsonNode p : root.path("Profiles")) {
			profiles.put(p.path("ProfileID").asInt(), copy(p));
		}
		for (JsonNode list : root.path("ShoppingLists")) {
			save(list);
		}
	}

	// Profile service

	Reply profile(Map<String, String> p) {
		int id = BackendStub.i(p, "profileid", 0);
		ObjectNode caller = profiles.get(id);
		String key = caller == null ? Constants.DefaultKey : caller.path("ConsumerGuid").asText();
		if (p.containsKey("parameters")) {
			// sign in: "user=password", encrypted with the caller's key
			String pair = String.valueOf(Cryptography.decrypt(key, base64(p.get("parameters"))));
			int eq = pair.indexOf('=');
			ObjectNode account = byUserName(eq < 0 ? pair : pair.substring(0, eq));
			if (account == null || eq < 0 || !pair.substring(eq + 1).equals(account.path("Password").asText())) {
				return encrypted(401, key, "The user name or password is incorrect.");
			}
			return encrypted(200, key, BackendStub.text(account));
		} else if (p.containsKey("profile")) {
			if (caller == null) {
				return encrypted(404, key, "Profile " + id + " was not found.");
			}
			JsonNode sent;
			try {
				sent = M.readTree(String.valueOf(Cryptography.decrypt(key, base64(p.get("profile")))));
			} catch (Exception ex) {
				return encrypted(400, key, "The profile could not be read.");
			}
			ObjectNode other = byUserName(s(ci(sent, "UserName")));
			if (other != null && other != caller) {
				return encrypted(400, key, "The user name " + s(ci(sent, "UserName")) + " is already taken.");
			}
			for (String field : TEXT_FIELDS) {
				if (ci(sent, field) != null) {
					caller.put(field, s(ci(sent, field)));
				}
			}
			for (String field : INT_FIELDS) {
				if (ci(sent, field) != null) {
					caller.put(field, i(ci(sent, field)));
				}
			}
			for (String field : BOOLEAN_FIELDS) {
				if (ci(sent, field) != null) {
					caller.put(field, b(ci(sent, field)));
				}
			}
			JsonNode settings = ci(sent, "Settings");
			if (settings != null && settings.has("Setting")) {
				settings = settings.get("Setting");
			}
			if (settings != null) {
				ArrayNode stored = caller.putArray("Settings");
				for (JsonNode setting : settings.isArray() ? settings : array(List.of(settings))) {
					stored.add(obj("Name", s(ci(setting, "Name")), "Value", s(ci(setting, "Value"))));
				}
			}
			return encrypted(200, key, BackendStub.text(caller));
		} else if (p.containsKey("username")) {
			// recover password
			String userName = Cryptography.decrypt(key, base64(p.get("username")));
			ObjectNode account = byUserName(userName);
			if (account == null) {
				return encrypted(404, key, "No account was found for the user name " + userName + ".");
			}
			return encrypted(200, key, "Your password has been sent to " + account.path("Email").asText() + ".");
		} else if (id == 0) {
			ObjectNode anonymous = obj("ProfileID", nextProfileID++, "ConsumerGuid", UUID.randomUUID().toString(),
					"DailyEmail", false, "MonthlyEmail", false);
			for (String field : INT_FIELDS) {
				anonymous.put(field, 0);
			}
			anonymous.putArray("Settings");
			profiles.put(anonymous.path("ProfileID").asInt(), anonymous);
			return encrypted(200, key, BackendStub.text(anonymous));
		} else if (caller == null) {
			return encrypted(404, key, "Profile " + id + " was not found.");
		}
		return encrypted(200, key, BackendStub.text(caller));
	}

	/** A form value is URL-decoded already; spaces stand for '+' that arrived unencoded. */
	private static String base64(String value) {
		return value.replace(' ', '+');
	}

	private static Reply encrypted(int status, String key, String text) {
		return Reply.text(status, "text/plain; charset=utf-8", Cryptography.encrypt(key, text));
	}

	private ObjectNode byUserName(String userName) {
		for (ObjectNode p : profiles.values()) {
			if (userName != null && userName.equalsIgnoreCase(s(p.get("UserName")))) {
				return p;
			}
		}
		return null;
	}

	Reply errorLog(Map<String, String> p) {
		errorLogs.add(new LinkedHashMap<String, String>(p));
		return Reply.text(200, "text/plain; charset=utf-8", "OK");
	}

	// Consumer alerts

	/** The profile's alerts that were not set to status 2. */
	ArrayNode alerts(int profileID) {
		ArrayNode out = M.createArrayNode();
		for (JsonNode alert : data.root.path("Alerts")) {
			int id = alert.path("ConsumerAlertID").asInt();
			if (alert.path("ProfileID").asInt() == profileID && alertStatus.getOrDefault(id, 1) != 2) {
				ObjectNode a = copy(alert);
				a.remove("ProfileID");
				out.add(obj("ConsumerAlert", a));
			}
		}
		return out;
	}

	Reply alert(String method, JsonNode body) {
		if (!method.equalsIgnoreCase("UpdateConsumerAlertStatus")) {
			return asmxError("Unknown web method " + method + ".");
		}
		int id = i(ci(body, "consumerAlertID"));
		boolean known = BackendStub.list(data.root.path("Alerts")).stream().anyMatch(a -> a.path("ConsumerAlertID").asInt() == id);
		if (known) {
			alertStatus.put(id, i(ci(body, "statusID")));
		}
		return Reply.json(200, obj("d", known));
	}

	// Shopping lists

	Reply shoppingList(String method, JsonNode body) {
		int id = i(ci(body, "shoppinglistid"));
		switch (method.toLowerCase()) {
			case "createshoppinglist":
				ObjectNode created = obj("ShoppingListID", nextListID, "ProfileID", i(ci(body, "profileid")),
						"Title", s(ci(body, "title")) == null ? "" : s(ci(body, "title")), "StoreNumber", 0, "IsSaved", false);
				created.putArray("Items");
				lists.put(nextListID++, created);
				return asmx(view(created));
			case "saveshoppinglist":
				save(ci(body, "shoppingList"));
				return asmx(null);
			case "saveexistingitemstolist":
				JsonNode sentList = ci(body, "list");
				ObjectNode target = lists.containsKey(i(ci(sentList, "ShoppingListID")))
						? lists.get(i(ci(sentList, "ShoppingListID"))) : save(sentList);
				for (JsonNode item : ci(body, "items")) {
					saveItem(target, item);
				}
				return asmx(view(target));
			case "saveshoppinglistitem":
			case "deleteshoppinglistitem":
				JsonNode item = ci(body, "item");
				ObjectNode owner = lists.get(i(ci(item, "ShoppingListID")));
				if (owner == null) {
					return asmxError("Shopping list " + i(ci(item, "ShoppingListID")) + " was not found.");
				}
				if (method.equalsIgnoreCase("deleteshoppinglistitem")) {
					ArrayNode items = (ArrayNode) owner.get("Items");
					int at = indexOf(items, item);
					if (at >= 0) {
						items.remove(at);
					}
					return asmx(null);
				}
				return asmx(saveItem(owner, item));
			case "deleteshoppinglist":
				id = i(ci(ci(body, "shoppingList"), "ShoppingListID"));
				return lists.remove(id) == null ? asmxError("Shopping list " + id + " was not found.") : asmx(null);
			case "getshoppinglists":
				ArrayNode saved = M.createArrayNode();
				for (ObjectNode list : lists.values()) {
					if (list.path("ProfileID").asInt() == i(ci(body, "profileid")) && list.path("IsSaved").asBoolean()) {
						saved.add(view(list));
					}
				}
				return asmx(saved);
			case "getmultipleshoppinglists":
				Set<ObjectNode> found = new LinkedHashSet<ObjectNode>();
				JsonNode ids = ci(body, "shoppinglistids");
				for (JsonNode listID : ids == null ? M.createArrayNode() : ids) {
					if (lists.containsKey(i(listID))) {
						found.add(lists.get(i(listID)));
					}
				}
				ArrayNode views = M.createArrayNode();
				for (ObjectNode list : found) {
					views.add(view(list));
				}
				return asmx(views);
			case "getshoppinglist":
			case "getshoppinglistmd5":
			case "getshoppinglistemail":
				ObjectNode list = lists.get(id);
				if (list == null) {
					return asmxError("Shopping list " + id + " was not found.");
				}
				if (method.equalsIgnoreCase("getshoppinglist")) {
					return asmx(view(list));
				}
				return asmx(M.valueToTree(method.equalsIgnoreCase("getshoppinglistmd5") ? fingerprint(list) : email(list)));
			default:
				return asmxError("Unknown web method " + method + ".");
		}
	}

	private static Reply asmx(JsonNode value) {
		return Reply.json(200, obj("d", value));
	}

	/** An ASP.NET web-method error: status 500 with a JSON message. */
	private static Reply asmxError(String message) {
		// Every error here reports System.ArgumentException as its ExceptionType, whatever the
		// cause. An ASP.NET web service instead reports the type of the exception that was
		// actually thrown.
		return Reply.json(500, obj("Message", message, "StackTrace", "", "ExceptionType", "System.ArgumentException"));
	}

	/** Upserts a list as the client sends it; its Items (none when absent) replace the stored ones. */
	private ObjectNode save(JsonNode sent) {
		int id = i(ci(sent, "ShoppingListID"));
		if (id <= 0) {
			throw new IllegalArgumentException("The shopping list has no ShoppingListID.");
		}
		ObjectNode list = lists.get(id);
		if (list == null) {
			list = obj("ShoppingListID", id, "StoreNumber", 0);
			lists.put(id, list);
			nextListID = Math.max(nextListID, id + 1);
		}
		with(list, "ProfileID", i(ci(sent, "ProfileID")), "Title", s(ci(sent, "Title")) == null ? "" : s(ci(sent, "Title")),
				"IsSaved", b(ci(sent, "IsSaved")));
		if (ci(sent, "StoreNumber") != null) {
			list.put("StoreNumber", i(ci(sent, "StoreNumber")));
		}
		list.putArray("Items");
		JsonNode items = ci(sent, "Items");
		for (JsonNode item : items == null ? M.createArrayNode() : items) {
			saveItem(list, item);
		}
		return list;
	}

	/** Adds or replaces the item (same ItemID and ItemTypeID, or same Description for own items). */
	private ObjectNode saveItem(ObjectNode list, JsonNode sent) {
		int listID = list.path("ShoppingListID").asInt();
		long itemID = l(ci(sent, "ItemID"));
		int type = i(ci(sent, "ItemTypeID"));
		ObjectNode item = obj("ShoppingListID", listID, "ItemID", itemID, "ItemTypeID", type,
				"Quantity", i(ci(sent, "Quantity")), "Weight", d(ci(sent, "Weight")),
				"Description", s(ci(sent, "Description")), "Comment", s(ci(sent, "Comment")),
				"Visible", b(ci(sent, "Visible")), "CategoryID", i(ci(sent, "CategoryID")),
				"ClientCategoryID", i(ci(sent, "ClientCategoryID")),
				"ImageUrl", s(ci(sent, "ImageUrl")), "SmallImageUrl", s(ci(sent, "SmallImageUrl")),
				"Price", d(ci(sent, "Price")), "PriceMultiple", i(ci(sent, "PriceMultiple")),
				"PriceString", s(ci(sent, "PriceString")), "Savings", d(ci(sent, "Savings")));
		JsonNode circular = type == 8 ? StubData.find(data.root.path("CircularItems"), "CircularItemID", itemID) : null;
		if (circular != null) {
			// a circular item gets its pictures from the circular
			JsonNode known = data.circularItem(circular);
			for (String field : new String[] { "ImageUrl", "SmallImageUrl" }) {
				if (item.get(field).isNull()) {
					item.put(field, known.get(field));
				}
			}
		}
		ArrayNode items = (ArrayNode) list.get("Items");
		int at = indexOf(items, item);
		if (at >= 0) {
			items.set(at, item);
		} else {
			items.add(item);
		}
		return item;
	}

	private static int indexOf(ArrayNode items, JsonNode item) {
		int type = i(ci(item, "ItemTypeID"));
		for (int k = 0; k < items.size(); k++) {
			JsonNode stored = items.get(k);
			boolean same = type == 6
					? String.valueOf(s(ci(item, "Description"))).equalsIgnoreCase(String.valueOf(s(stored.get("Description"))))
					: l(ci(item, "ItemID")) == stored.path("ItemID").asLong();
			if (stored.path("ItemTypeID").asInt() == type && same) {
				return k;
			}
		}
		return -1;
	}

	/** The list as the client reads it: with MD5 and the categories of its items. */
	private ObjectNode view(ObjectNode list) {
		ObjectNode view = with(copy(list), "MD5", fingerprint(list));
		ArrayNode categories = view.putArray("Categories");
		List<Integer> seen = new ArrayList<Integer>();
		for (JsonNode item : list.get("Items")) {
			JsonNode category = StubData.find(data.root.path("Categories"), "CategoryID", item.path("CategoryID").asInt());
			if (category != null && !seen.contains(category.path("CategoryID").asInt())) {
				seen.add(category.path("CategoryID").asInt());
				categories.add(obj("CategoryID", category.path("CategoryID").asInt(), "Name",
						category.path("CategoryName").asText(), "ParentID", category.path("ParentID").asInt()));
			}
		}
		return view;
	}

	/** The client's ShoppingList.getMD5(): the fields concatenated, not a hash. */
	private static String fingerprint(JsonNode list) {
		StringBuilder out = new StringBuilder();
		out.append(list.path("ShoppingListID").asInt()).append(list.path("StoreNumber").asInt())
				.append(list.path("Title").asText()).append(list.path("ProfileID").asInt());
		for (JsonNode item : list.path("Items")) {
			out.append(item.path("ItemID").asLong()).append(item.path("ItemTypeID").asInt()).append(item.path("Quantity").asInt());
			if (item.path("Weight").asDouble() > 0) {
				out.append(item.path("Weight").asDouble());
			}
		}
		return out.toString();
	}

	/** An HTML fragment: the title, the store and the items by department. */
	private String email(ObjectNode list) {
		StringBuilder html = new StringBuilder("<h2>" + escape(list.path("Title").asText()) + "</h2>");
		for (JsonNode store : data.root.path("Stores")) {
			if (store.path("StoreNumber").asInt() == list.path("StoreNumber").asInt()) {
				html.append("<p>").append(escape(store.path("StoreName").asText())).append(", ")
						.append(escape(store.path("PrimaryAddress").asText())).append(", ")
						.append(escape(store.path("City").asText())).append("</p>");
			}
		}
		Map<String, StringBuilder> departments = new LinkedHashMap<String, StringBuilder>();
		for (JsonNode item : list.get("Items")) {
			JsonNode category = StubData.find(data.root.path("Categories"), "CategoryID", item.path("CategoryID").asInt());
			String department = category == null ? "Other" : category.path("CategoryName").asText();
			StringBuilder line = departments.computeIfAbsent(department, k -> new StringBuilder());
			line.append("<li>").append(Math.max(1, item.path("Quantity").asInt())).append(" x ")
					.append(escape(item.path("Description").asText()));
			if (!item.path("PriceString").isNull() && !item.path("PriceString").asText().isEmpty()) {
				line.append(" (").append(escape(item.path("PriceString").asText())).append(')');
			}
			if (!item.path("Comment").isNull() && !item.path("Comment").asText().isEmpty()) {
				line.append(" - ").append(escape(item.path("Comment").asText()));
			}
			line.append("</li>");
		}
		for (Map.Entry<String, StringBuilder> department : departments.entrySet()) {
			html.append("<h3>").append(escape(department.getKey())).append("</h3><ul>").append(department.getValue()).append("</ul>");
		}
		return html.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
