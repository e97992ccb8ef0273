package meldevex.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import meldevex.common.date.DateKit;

public class JsonKitTest {

	@Test
	public void valuesBecomeValidJson() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("s", "a\"b\\c\nd\t\u0001/é");
		map.put("n", 12);
		map.put("d", 2.5);
		map.put("nan", Double.NaN);
		map.put("b", true);
		map.put("t", DateKit.parse("2026-1-2 3:4:5", "yyyy-M-d H:m:s"));
		map.put("z", null);
		List<Object> list = new ArrayList<Object>(Arrays.asList(1L, "x", null));
		map.put("l", list);
		map.put("a", new Object[] { 'c', false });
		map.put("j", new JsonSerializer() {
			@Override
			public String toJson(StringBuilder sb) {
				sb.append("{\"k\":1}");
				return null;
			}
		});
		String json = JsonKit.valToJson(map);
		assertEquals("{\"s\":\"a\\\"b\\\\c\\nd\\t\\u0001/é\",\"n\":12,\"d\":2.5,\"nan\":null,\"b\":true,\"t\":\"2026-01-02 03:04:05\",\"z\":null,"
				+ "\"l\":[1,\"x\",null],\"a\":[\"c\",false],\"j\":{\"k\":1}}", json);
		assertEquals(JsonAdapter.fromJson(json, Map.class).toString(),
				JsonAdapter.fromJson(JsonKit.mapToJson(map, null), Map.class).toString());

		StringBuilder sb = new StringBuilder("x=");
		assertEquals(null, JsonKit.listToJson(list, sb));
		assertEquals("x=[1,\"x\",null]", sb.toString());
	}

}
