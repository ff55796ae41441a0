package com.dravavio.tool.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renberia.app.api.model.AgreementConfig;
import com.renberia.app.api.model.BookCardEntity;
import com.renberia.app.api.model.TeleprompterBean;

import org.junit.Test;

import java.util.List;

public class JsonConverterTest {

    @Test
    public void fromJsonFillsNestedBean() {
        AgreementConfig config = JsonConverter.fromJson(
                "{\"privacy\":{\"version\":3},\"third_party\":{\"version\":1},\"user\":{\"version\":2}}",
                AgreementConfig.class);
        assertEquals(3, config.getPrivacy().getVersion());
        assertEquals(2, config.getUser().getVersion());
    }

    @Test
    public void fromJsonArrayGivesListOfBeans() {
        List<TeleprompterBean> list = JsonConverter.fromJsonArray(
                "[{\"score\":5,\"msg\":\"hi\"},{\"score\":1}]", TeleprompterBean.class);
        assertEquals(2, list.size());
        assertEquals("hi", list.get(0).msg);
        assertEquals(1, list.get(1).score);
    }

    @Test
    public void toJsonRoundTrips() {
        BookCardEntity card = new BookCardEntity();
        card.setId(42);
        BookCardEntity copy = JsonConverter.fromJsonArray("[" + JsonConverter.toJson(card) + "]", BookCardEntity.class).get(0);
        assertEquals(42, copy.getId());
    }

    @Test
    public void malformedJsonGivesNull() {
        assertNull(JsonConverter.fromJson("{\"privacy\":", AgreementConfig.class));
        assertNull(JsonConverter.fromJsonArray("{\"score\":5}", TeleprompterBean.class));
    }
}
