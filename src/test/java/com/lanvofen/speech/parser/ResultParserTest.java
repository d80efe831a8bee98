package com.lanvofen.speech.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvofen.speech.entity.DomainType;
import com.lanvofen.speech.entity.IntentType;
import com.lanvofen.speech.entity.MusicBean;
import com.lanvofen.speech.entity.NavBean;
import com.lanvofen.speech.entity.PhoneBean;
import com.lanvofen.speech.entity.SpeechResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's understanding (merged_res / semantic_form) read into a SpeechResult. */
@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

    private static String nlu(String raw, String domain, String intent, String object) {
        String semantic = "{\"appid\":15361,\"err_no\":0,\"raw_text\":\"" + raw + "\",\"results\":["
                + (domain == null ? "" : "{\"domain\":\"" + domain + "\",\"intent\":\"" + intent
                + "\",\"score\":100,\"object\":" + object + "}") + "]}";
        return "{\"merged_res\":{\"semantic_form\":" + semantic + "}}";
    }

    @Test
    public void eachSkillGivesItsIntentAndData() {
        SpeechResult poi = ResultParser.parser(nlu("附近的加油站", "map", "poi", "{\"centre\":\"加油站\"}"));
        assertEquals(DomainType.MAP, poi.getDomainType());
        assertEquals(IntentType.POI, poi.getIntentType());
        assertEquals("加油站", ((NavBean) poi.getData()).getArrival());

        SpeechResult route = ResultParser.parser(nlu("导航到深圳北站", "map", "route",
                "{\"arrival\":\"深圳北站\",\"_arrival\":\"深圳北站\"}"));
        assertEquals(IntentType.ROUTE, route.getIntentType());
        assertEquals("深圳北站", ((NavBean) route.getData()).getArrival());

        SpeechResult other = ResultParser.parser(nlu("看看地图", "map", "show", "{}"));
        assertEquals("看看地图", ((NavBean) other.getData()).getArrival());

        SpeechResult call = ResultParser.parser(nlu("拨打10086", "telephone", "call",
                "{\"number\":\"10086\",\"_number\":\"一零零八六\"}"));
        assertEquals(DomainType.TELPHONE, call.getDomainType());
        assertEquals("10086", ((PhoneBean) call.getData()).getNumber());
        assertEquals("一零零八六", ((PhoneBean) call.getData()).get_number());

        SpeechResult music = ResultParser.parser(nlu("播放稻香", "music", "play",
                "{\"name\":\"稻香\",\"byartist\":[\"周杰伦\"]}"));
        assertEquals(IntentType.PLAY, music.getIntentType());
        assertEquals("周杰伦", ((MusicBean) music.getData()).getByartist().get(0));
    }

    @Test
    public void noSkillKeepsTheRawTextAndEmptyInputGivesNothing() {
        SpeechResult none = ResultParser.parser(nlu("你好", null, null, null));
        assertNull(none.getDomainType());
        assertEquals("你好", none.getRawTxt());
        assertNull(ResultParser.parser(""));
    }
}
