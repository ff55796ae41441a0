/*
 * JsonConverter returns null, rather than throwing, for truncated JSON and for an object where an
 * array is expected.
 */
package com.dravavio.tool.json;

import static org.junit.Assert.assertNull;

import com.renberia.app.api.model.AgreementConfig;
import com.renberia.app.api.model.TeleprompterBean;

import org.junit.Test;

public class JsonConverterTest {

    @Test
    public void malformedJsonGivesNull() {
        assertNull(JsonConverter.fromJson("{\"privacy\":", AgreementConfig.class));
        assertNull(JsonConverter.fromJsonArray("{\"score\":5}", TeleprompterBean.class));
    }
}
