/*
 * Checks JsonPathUtils and StringUtil.extractCommandData. Paths name keys step by step with
 * slashes, and object or array values come back as compact JSON text. A command sits between ☛ and
 * ☚ and splits into name and argument at its first full-width colon.
 */
package com.renberia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import androidx.core.util.Pair;


import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {
    private static final String JSON = "{\"data\":{\"plotImgUrl\":\"u\",\"stamina\":3,"
            + "\"mediaList\":[{\"id\":\"a\"}],\"data\":{\"skillPayData\":{\"needPay\":true}}}}";

    @Test
    public void jsonPathReadsNestedValuesAndObjectsAsText() throws JSONException {
        assertEquals("u", JsonPathUtils.getStringValue(JSON, "data/plotImgUrl"));
        assertEquals(3, JsonPathUtils.getIntValue(JSON, "data/stamina"));
        assertEquals("[{\"id\":\"a\"}]", JsonPathUtils.getStringValue(JSON, "data/mediaList"));
        assertEquals("{\"needPay\":true}", JsonPathUtils.getStringValue(JSON, "data/data/skillPayData"));
    }

    @Test
    public void jsonPathThrowsForAMissingKeyOrAStepThatIsNoObject() {
        // A missing key and a step into a string value both throw JSONException.
        for (String path : new String[]{"data/missing", "data/plotImgUrl/x"}) {
            try {
                JsonPathUtils.getStringValue(JSON, path);
                fail(path);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void extractCommandDataSplitsTheMarkedCommandAtItsFirstFullWidthColon() {
        assertPair("页面广告", "会员活动", StringUtil.extractCommandData("好的☛页面广告：会员活动☚去看看"));
        // Only the first full-width colon splits, and later ones stay in the argument; with no
        // closing mark, the rest of the text is the argument.
        assertPair("小程序广告", "a：b", StringUtil.extractCommandData("☛小程序广告：a：b"));
        assertPair("页面广告", "", StringUtil.extractCommandData("☛页面广告☚"));
        // With no colon the argument is empty; with no marks, the whole text is parsed.
        assertPair("页面广告", "x", StringUtil.extractCommandData("页面广告：x"));
    }

    private static void assertPair(String first, String second, Pair<String, String> pair) {
        assertEquals(first, pair.first);
        assertEquals(second, pair.second);
    }
}
