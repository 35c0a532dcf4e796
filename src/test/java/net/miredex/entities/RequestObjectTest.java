/*
 * Unit tests on request and circular entities; each test builds its input inline and uses no
 * backend.
 */
package net.miredex.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.miredex.entities.circular.StoreCircular;
import net.miredex.entities.circular.StoreCircularBrands;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestObjectTest {

	@Test
	public void addParamReplacesSameNameWhateverItsCase() {
		RequestObject request = new RequestObject();
		request.AddParam("StoreID", "1");
		request.AddParam("count", "50");
		// storeid differs from StoreID only in case, so it replaces it. Two params remain, and the
		// new name and value sit at index 1, after count.
		request.AddParam("storeid", "7");

		assertEquals(2, request.getParams().size());
		assertEquals("storeid", request.getParams().get(1).getName());
		assertEquals("7", request.getParams().get(1).getValue());
	}

	@Test
	public void brandsWithoutANameSortAfterTheNamedOnes() throws Exception {
		StoreCircularBrands brands = new StoreCircularBrands(null);
		// The brands arrive as a plain array under ArrayOfBrand. Brand 1 has no name, so although
		// it is listed first it must sort after Acme.
		brands.populate(new JSONObject("{\"ArrayOfBrand\":[{\"BrandID\":1},{\"BrandID\":2,\"BrandName\":\"Acme\"}]}"));

		assertEquals("Acme", brands.getBrands()[0].getBrandName());
		assertNull(brands.getBrands()[1].getBrandName());
	}

	@Test
	public void aCircularSentWithoutItemsGivesNoShoppingListItems() throws Exception {
		// JSON with a StoreID but no items key must give an empty list, not null or an exception.
		StoreCircular circular = new StoreCircular(new JSONObject("{\"StoreID\":31}"));
		assertTrue(circular.getItemsAsShoppingListItems().isEmpty());
	}
}
