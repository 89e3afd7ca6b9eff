/*
 * Checks how request objects build their JSON and how response classes read replies. It covers
 * page ranges and the token in requests; status, message and the exhausted flag in ResponseData;
 * the pairing of attractions into two-per-row home groups; the all-cities entry that heads a
 * country's city list; and a guide whose voice is null.
 */
package com.talvano.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.talvano.audioguide.activity.areaFilter.mode.DistrictInfo;
import com.talvano.audioguide.activity.areaFilter.request.AreaFilterRequest;
import com.talvano.audioguide.activity.areaFilter.response.AreaListResponse;
import com.talvano.audioguide.activity.home.mode.HomeGroupInfo;
import com.talvano.audioguide.activity.home.request.HomeRequest;
import com.talvano.audioguide.activity.home.response.HomeResponse;
import com.talvano.audioguide.activity.myGuide.FavouriteResponse;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.api.response.ResponseData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The request and response rules every screen's traffic rests on. */
public class RequestResponseTest {

	@Test
	public void pageRangeGoesIntoTheRequestObject() throws Exception {
		// An AreaFilterRequest built with 11 and 20 must nest begin 11 and end 20 under the
		// attraction key. Since no token is given, no auth_token may appear at the top level.
		AreaFilterRequest area = new AreaFilterRequest(11, 20);
		area.setDistrict("asia", "");
		JSONObject attraction = new JSONObject(area.getMyJSON()).getJSONObject("attraction");
		assertEquals(11, attraction.getInt("begin"));
		assertEquals(20, attraction.getInt("end"));
		assertEquals("asia", attraction.getString("district"));
		assertFalse(new JSONObject(area.getMyJSON()).has("auth_token"));

		// The last argument of HomeRequest names the key that holds the page range, here
		// hot_product. The token sits at the top level, beside that key.
		JSONObject home = new JSONObject(new HomeRequest(1, 10, "t0k", "hot_product").getMyJSON());
		assertEquals(10, home.getJSONObject("hot_product").getInt("end"));
		assertEquals("t0k", home.getString("auth_token"));
	}

	@Test
	public void replyStatusMessageAndExhausted() throws Exception {
		// For an error reply, status and message come from error and error_msg. Exhausted must
		// read 1 even though the reply has no exhausted field.
		ResponseData failed = new ResponseData(new JSONObject("{\"error\":8,\"error_msg\":\"score not enough\"}"));
		assertEquals(8, failed.getStatus());
		assertEquals("score not enough", failed.getErrorMsg());
		assertEquals(1, failed.exhausted);

		// When a reply has no error_msg, the message must be the empty string, not null.
		ResponseData page = new ResponseData(new JSONObject("{\"error\":0,\"exhausted\":0}"));
		assertEquals(0, page.status);
		assertEquals("", page.errorMsg);
		assertEquals(0, page.exhausted);

		// An empty reply must not read as success, so a missing error field cannot default to
		// status 0.
		assertFalse(new ResponseData(new JSONObject("{}")).getStatus() == 0);
	}

	@Test
	public void homeGroupsPairAttractionsIntoRows() throws Exception {
		// Five attractions must give one group of three rows. Ids 1 and 2 share the first row,
		// with 2 on the right. The fifth attraction sits alone on the left of the third row, and
		// that row's right side is null.
		JSONObject five = new JSONObject("{\"error\":0,\"attraction_array\":[{\"id\":1,\"name\":\"a\"},{\"id\":2},{\"id\":3},{\"id\":4},{\"id\":5,\"name\":\"e\"}]}");
		List<HomeGroupInfo> groups = new HomeResponse(five, new ArrayList<HomeGroupInfo>()).getGroupList();
		assertEquals("今日限免", groups.get(0).getTitle());
		assertEquals(3, groups.get(0).getChildList().size());
		assertEquals(2, groups.get(0).getChildList().get(0).getRightInfo().getId());
		assertEquals("e", groups.get(0).getChildList().get(2).getLeftInfo().getName());
		assertNull(groups.get(0).getChildList().get(2).getRightInfo());

		// The list from the first parse is passed in again. An empty array must still add a second
		// group, titled with the hot title, so the result holds two groups.
		groups = new HomeResponse(new JSONObject("{\"error\":0,\"attraction_array\":[]}"), groups).getGroupList();
		assertEquals(2, groups.size());
		assertEquals("热门景点", groups.get(1).getTitle());
	}

	@Test
	public void cityListStartsWithAllCitiesOfTheCountry() throws Exception {
		DistrictInfo china = new DistrictInfo();
		china.setKey("china");
		// The chosen country's key is reused for a leading all-cities entry. One city therefore
		// gives two entries: china first, then beijing.
		AreaListResponse res = new AreaListResponse(new JSONObject(
				"{\"error\":0,\"district_array\":[{\"key\":\"beijing\",\"name\":\"北京\",\"category\":\"city\"}]}"), china);
		List<DistrictInfo> cities = res.getCountryInfo().getList();
		assertEquals(2, cities.size());
		assertEquals("全部城市", cities.get(0).getName());
		assertEquals("china", cities.get(0).getKey());
		assertEquals("beijing", cities.get(1).getKey());
	}

	@Test
	public void guideWithoutAVoiceStillParses() throws Exception {
		// A JSON null voice must neither throw nor keep the name from being read.
		List<GuideInfo> guides = new FavouriteResponse(new JSONObject(
				"{\"error\":0,\"attraction_array\":[{\"id\":3,\"name\":\"颐和园\",\"voice\":null}]}"), false).getList();
		assertEquals("颐和园", guides.get(0).getName());
	}
}
