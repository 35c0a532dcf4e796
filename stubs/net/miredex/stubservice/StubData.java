/*
 * Part of BackendStub, the stand-in for the chain's backend web service (tests and local runs):
 * answers the DataService objects (stores, circulars, recipes, search, static content, chain
 * states, dietary preferences) from backend-data.json. Consumer alerts come from StubAccounts.
 */
package net.miredex.stubservice;

import static net.miredex.stubservice.BackendStub.M;
import static net.miredex.stubservice.BackendStub.array;
import static net.miredex.stubservice.BackendStub.copy;
import static net.miredex.stubservice.BackendStub.i;
import static net.miredex.stubservice.BackendStub.list;
import static net.miredex.stubservice.BackendStub.mobileRequest;
import static net.miredex.stubservice.BackendStub.obj;
import static net.miredex.stubservice.BackendStub.with;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

class StubData {

	final JsonNode root;
	StubAccounts accounts;

	StubData(JsonNode root) {
		this.root = root;
	}

	BackendStub.Reply handle(Map<String, String> p) {
		String object = String.valueOf(p.get("objectname")).toLowerCase(Locale.US);
		int storeID = i(p, "storeid", 0);
		JsonNode out;
		switch (object) {
			case "categories":
				ArrayNode categories = M.createArrayNode();
				for (JsonNode c : root.path("Categories")) {
					categories.add(category(c));
				}
				out = mobileRequest("ArrayOfCategory", categories);
				break;
			case "chainstates":
				out = mobileRequest("ArrayOfState", root.path("States"));
				break;
			case "dietarypreferences":
				ObjectNode prefs = M.createObjectNode();
				prefs.put("Preferences", root.path("DietaryPreferences"));
				ArrayNode levels = prefs.putArray("PreferenceLevels");
				for (JsonNode level : root.path("PreferenceLevels")) {
					ObjectNode l = copy(level);
					l.remove("DietaryPreferenceID");
					l.put("DietaryPreference", find(root.path("DietaryPreferences"), "DietaryPreferenceID",
							level.path("DietaryPreferenceID").asInt()));
					levels.add(l);
				}
				out = mobileRequest("DietaryPreferences", prefs);
				break;
			case "store":
				JsonNode store = store(storeID);
				if (store == null) {
					return notFound("Store " + storeID);
				}
				out = mobileRequest("GenericStore", store);
				break;
			case "stores":
				ArrayNode stores = M.createArrayNode();
				for (JsonNode s : root.path("Stores")) {
					stores.add(store(s.path("StoreID").asInt()));
				}
				out = mobileRequest("ArrayOfGenericStore", stores);
				break;
			case "storesbylocation":
				out = mobileRequest("StoreLocations", storesByLocation(p));
				break;
			case "staticcontent":
				out = mobileRequest("ArrayOfStaticContent", staticContent(storeID, i(p, "staticpagetypeid", -1)));
				break;
			case "storecircularsummary":
				if (store(storeID) == null) {
					return notFound("Store " + storeID);
				}
				out = mobileRequest("StoreCircularSummary", circularSummary(storeID));
				break;
			case "storecircularcategories":
				ArrayNode circularCategories = M.createArrayNode();
				for (JsonNode c : root.path("Categories")) {
					if (!items(storeID, p.get("circulartypeid"), c.path("CategoryID").asText(), null).isEmpty()) {
						circularCategories.add(category(c));
					}
				}
				out = mobileRequest("ArrayOfCategory", circularCategories);
				break;
			case "storecircularbrands":
				ArrayNode brands = M.createArrayNode();
				for (JsonNode b : root.path("Brands")) {
					if (!items(storeID, null, null, b.path("BrandName").asText()).isEmpty()) {
						brands.add(b);
					}
				}
				out = mobileRequest("ArrayOfBrand", brands);
				break;
			case "circularitems":
				List<ObjectNode> items = items(storeID, p.get("circulartypeid"), p.get("categoryid"), p.get("brandname"));
				if ("225".equals(p.get("format"))) {
					return BackendStub.Reply.json(200, obj("d", obj("StoreID", storeID, "CircularItems", array(items))));
				}
				int start = Math.min(i(p, "startindex", 0), items.size());
				int end = p.containsKey("pagelength") ? Math.min(items.size(), start + i(p, "pagelength", 0)) : items.size();
				out = mobileRequest("ArrayOfStoreCircularItem", array(items.subList(start, end)));
				break;
			case "featuredrecipe":
				JsonNode recipe = find(root.path("Recipes"), "RecipeID", root.path("FeaturedRecipeID").asInt());
				ObjectNode featured = obj("RecipeID", recipe.path("RecipeID").asInt(), "RecipeTitle", recipe.path("Title").asText(),
						"RecipeImageURL", recipe.path("Images").path(0).path("RecipeImageURL").asText(),
						"YieldText", recipe.path("YieldText").asText());
				out = mobileRequest("FeaturedRecipeList", obj("FeaturedRecipe", featured));
				break;
			case "genericrecipe":
				JsonNode generic = find(root.path("Recipes"), "RecipeID", i(p, "recipeid", 0));
				if (generic == null) {
					return notFound("Recipe " + p.get("recipeid"));
				}
				out = mobileRequest("RecipeData", obj("GenericRecipe", generic));
				break;
			case "genericsearch":
				out = mobileRequest("GenericSearch", search(p));
				break;
			case "consumeralerts":
				out = mobileRequest("ConsumerAlerts", accounts.alerts(i(p, "profileid", 0)));
				break;
			default:
				return BackendStub.Reply.text(400, "text/plain; charset=utf-8", "Unknown objectname " + object);
		}
		return BackendStub.Reply.json(200, out);
	}

	static BackendStub.Reply notFound(String what) {
		return BackendStub.Reply.text(404, "text/plain; charset=utf-8", what + " was not found.");
	}

	static JsonNode find(JsonNode array, String key, long id) {
		for (JsonNode n : array) {
			if (n.path(key).asLong() == id) {
				return n;
			}
		}
		return null;
	}

	ObjectNode category(JsonNode c) {
		int id = c.path("CategoryID").asInt();
		return with(copy(c), "LargeImageURL", "images/category-" + id + ".png",
				"SmallImageURL", "images/category-" + id + "-small.png");
	}

	/** The GenericStore with the chain's fields, or null. */
	ObjectNode store(int storeID) {
		JsonNode s = find(root.path("Stores"), "StoreID", storeID);
		if (s == null) {
			return null;
		}
		return with(copy(s), "ChainID", root.path("ChainID").asInt(), "ChainName", root.path("ChainName").asText(),
				"ChainLogo", root.path("ChainLogo").asText());
	}

	/** Stores nearest the coordinates or the ZIP code (none for an unknown ZIP), or all stores. */
	private ObjectNode storesByLocation(Map<String, String> p) {
		ObjectNode result = M.createObjectNode();
		Double lat = null, lon = null;
		String zip = p.get("postalcode");
		if (p.containsKey("latitude") && p.containsKey("longitude")) {
			lat = Double.valueOf(p.get("latitude"));
			lon = Double.valueOf(p.get("longitude"));
		} else if (zip != null) {
			JsonNode point = root.path("PostalCodes").path(zip.trim());
			if (point.isMissingNode()) {
				result.putArray("Locations");
				return result;
			}
			lat = point.path(0).asDouble();
			lon = point.path(1).asDouble();
		}
		List<ObjectNode> locations = new ArrayList<ObjectNode>();
		for (JsonNode s : root.path("Stores")) {
			ObjectNode location = M.createObjectNode();
			double distance = lat == null ? 0 : miles(lat, lon, s.path("Latitude").asDouble(), s.path("Longitude").asDouble());
			location.put("Distance", Math.round(distance * 10) / 10.0);
			location.put("Store", store(s.path("StoreID").asInt()));
			locations.add(location);
		}
		locations.sort(Comparator.comparingDouble(l -> l.path("Distance").asDouble()));
		if (lat != null) {
			result.put("Latitude", lat);
			result.put("Longitude", lon);
		}
		int count = i(p, "count", locations.size());
		result.put("Locations", array(locations.subList(0, Math.min(count, locations.size()))));
		return result;
	}

	private static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Chain-wide rows and the store's rows of the page type (any type for -1), by SortBy. */
	private ArrayNode staticContent(int storeID, int pageType) {
		List<ObjectNode> rows = new ArrayList<ObjectNode>();
		for (JsonNode c : root.path("StaticContent")) {
			int rowStore = c.path("StoreID").asInt();
			if ((rowStore == 0 || rowStore == storeID) && (pageType == -1 || c.path("StaticPageTypeID").asInt() == pageType)) {
				rows.add(with(copy(c), "ChainID", root.path("ChainID").asInt()));
			}
		}
		rows.sort(Comparator.comparingInt(c -> c.path("SortBy").asInt()));
		return array(rows);
	}

	/** The store's circular pages, of one type when typeID is not null. */
	private List<ObjectNode> pages(int storeID, String typeID) {
		List<ObjectNode> pages = new ArrayList<ObjectNode>();
		for (JsonNode type : root.path("CircularTypes")) {
			boolean carried = list(type.path("StoreIDs")).stream().anyMatch(id -> id.asInt() == storeID);
			if (!carried || (typeID != null && !typeID.equals(type.path("CircularTypeID").asText()))) {
				continue;
			}
			for (JsonNode page : root.path("Pages")) {
				if (page.path("CircularTypeID").asInt() == type.path("CircularTypeID").asInt()) {
					int id = page.path("CircularPageID").asInt();
					int count = 0;
					for (JsonNode item : root.path("CircularItems")) {
						count += item.path("CircularPageID").asInt() == id ? 1 : 0;
					}
					pages.add(with(copy(page), "CircularType", type.path("CircularType").asText(), "ItemCount", count,
							"SmallImageUrl", "images/page-" + id + "-small.png", "ImageUrl", "images/page-" + id + ".png"));
				}
			}
		}
		return pages;
	}

	/** The store's circular items, filtered by type, category and brand where given. */
	List<ObjectNode> items(int storeID, String typeID, String categoryID, String brandName) {
		Set<Integer> pageIDs = new LinkedHashSet<Integer>();
		for (ObjectNode page : pages(storeID, typeID)) {
			pageIDs.add(page.path("CircularPageID").asInt());
		}
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode item : root.path("CircularItems")) {
			ObjectNode it = circularItem(item);
			if (pageIDs.contains(item.path("CircularPageID").asInt())
					&& (categoryID == null || categoryID.equals(item.path("CategoryID").asText()))
					&& (brandName == null || brandName.equalsIgnoreCase(it.path("BrandName").asText()))) {
				items.add(it);
			}
		}
		return items;
	}

	ObjectNode circularItem(JsonNode item) {
		long id = item.path("CircularItemID").asLong();
		JsonNode brand = find(root.path("Brands"), "BrandID", item.path("BrandID").asInt());
		return with(copy(item), "BrandName", brand == null ? "" : brand.path("BrandName").asText(),
				"ImageUrl", "images/item-" + id + ".png", "SmallImageUrl", "images/item-" + id + "-small.png");
	}

	/** The current circular: it runs from 7 days before to 7 days after now. */
	private ObjectNode circularSummary(int storeID) {
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		Date start = new Date(now - 7 * day), end = new Date(now + 7 * day);
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		SimpleDateFormat shown = new SimpleDateFormat("MMM d", Locale.US);
		ObjectNode summary = M.createObjectNode();
		summary.put("ChainID", root.path("ChainID").asInt());
		summary.put("StoreID", storeID);
		summary.put("StartDate", iso.format(start));
		summary.put("EndDate", iso.format(end));
		summary.put("StartDateString", shown.format(start));
		summary.put("EndDateString", shown.format(end));
		summary.put("Pages", array(pages(storeID, null)));
		return summary;
	}

	/**
	 * Circular items of the store (type 1) or recipes (type 3) whose text holds every word of the
	 * term, best title matches first; with no match, words of the same texts close to the term.
	 */
	private ObjectNode search(Map<String, String> p) {
		int type = i(p, "SearchType", 0), storeID = i(p, "StoreID", 0);
		String term = p.containsKey("SearchTerm") ? p.get("SearchTerm").trim().toLowerCase(Locale.US) : "";
		List<ObjectNode> records = new ArrayList<ObjectNode>();
		List<String> texts = new ArrayList<String>();
		if (type == 1) {
			for (ObjectNode item : storeID > 0 ? items(storeID, null, null, null) : allItems()) {
				records.add(result(item.path("CircularItemID").asLong(), item.path("Name").asText(), item.path("Description").asText(),
						item.path("SmallImageUrl").asText(), item.path("PriceString").asText(), item.path("BrandName").asText(), 1));
				texts.add(item.path("Name").asText() + " " + item.path("Description").asText() + " " + item.path("BrandName").asText());
			}
		} else if (type == 3) {
			for (JsonNode r : root.path("Recipes")) {
				StringBuilder text = new StringBuilder(r.path("Title").asText() + " " + r.path("Description").asText());
				for (JsonNode ingredient : r.path("Ingredients")) {
					text.append(' ').append(ingredient.path("StandardText").asText());
				}
				records.add(result(r.path("RecipeID").asLong(), r.path("Title").asText(), r.path("Description").asText(),
						r.path("Images").path(0).path("RecipeImageURL").asText(), "", r.path("YieldText").asText(), 3));
				texts.add(text.toString());
			}
		}
		List<String> words = Arrays.asList(term.split("\\W+"));
		List<ObjectNode> results = new ArrayList<ObjectNode>();
		for (int n = 0; n < records.size() && !term.isEmpty(); n++) {
			String text = texts.get(n).toLowerCase(Locale.US);
			if (words.stream().allMatch(text::contains)) {
				String name = records.get(n).path("ItemName").asText().toLowerCase(Locale.US);
				results.add(with(records.get(n), "Relevance", name.contains(term) ? 1.0 : 0.5));
			}
		}
		results.sort(Comparator.comparingDouble(r -> -r.path("Relevance").asDouble()));
		ArrayNode suggestions = M.createArrayNode();
		if (results.isEmpty() && !term.isEmpty()) {
			Set<String> vocabulary = new LinkedHashSet<String>();
			for (String text : texts) {
				vocabulary.addAll(Arrays.asList(text.toLowerCase(Locale.US).split("[^a-z]+")));
			}
			for (String word : vocabulary) {
				if (word.length() > 2 && words.stream().anyMatch(w -> !w.equals(word) && distance(w, word) <= 2)) {
					int hits = (int) texts.stream().filter(t -> t.toLowerCase(Locale.US).contains(word)).count();
					suggestions.add(obj("Word", word, "Hits", hits));
				}
			}
		}
		ObjectNode search = M.createObjectNode();
		search.put("ChainID", root.path("ChainID").asInt());
		search.put("CompanyID", 0);
		search.put("ConsumerID", i(p, "ConsumerID", 0));
		search.put("SaleItemHeaderID", 0);
		search.put("StoreID", storeID);
		search.put("SearchTypeID", type);
		search.put("SearchString", p.get("SearchTerm"));
		search.put("SearchResults", array(results.subList(0, Math.min(results.size(), i(p, "Count", 50)))));
		search.put("SearchSuggestions", suggestions);
		search.putArray("SearchCategories");
		search.putArray("SearchResultCategories");
		return search;
	}

	private List<ObjectNode> allItems() {
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode item : root.path("CircularItems")) {
			items.add(circularItem(item));
		}
		return items;
	}

	private static ObjectNode result(long id, String name, String text, String image, String price, String attributes, int type) {
		return obj("ItemID", id, "ItemName", name, "ItemText", text, "ImageUrl", image, "PriceString", price,
				"ItemAttributes", attributes, "Rating", 0, "Relevance", 0.0, "ReviewCount", 0, "SearchTypeID", type);
	}

	/** Levenshtein distance. */
	private static int distance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			row[j] = j;
		}
		for (int x = 1; x <= a.length(); x++) {
			int diagonal = row[0];
			row[0] = x;
			for (int j = 1; j <= b.length(); j++) {
				int above = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(x - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = above;
			}
		}
		return row[b.length()];
	}
}
