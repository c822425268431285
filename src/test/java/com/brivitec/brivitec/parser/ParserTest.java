/*
 * Feeds JSON replies through the IParser implementations and checks the model objects they build.
 * parse turns single quotes into double quotes so the JSON can be written inside Java strings
 * without escapes, and feeds it as UTF-8 bytes. first checks that a list parser returned exactly
 * one element and unwraps it. The tests cover reply envelopes, user profiles, detail objects with
 * nested lists and list parsers, along with failure cases: empty or non-JSON input gives null, and
 * a reply without data gives an empty list.
 */
package com.brivitec.brivitec.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitec.brivitec.model.Banner;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.model.Cats;
import com.brivitec.brivitec.model.Comment;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.Feed;
import com.brivitec.brivitec.model.Gongsi;
import com.brivitec.brivitec.model.Gongzhuanghao;
import com.brivitec.brivitec.model.LoginResponse;
import com.brivitec.brivitec.model.NULLResult;
import com.brivitec.brivitec.model.NearbyResponse;
import com.brivitec.brivitec.model.News;
import com.brivitec.brivitec.model.Pet;
import com.brivitec.brivitec.model.Pinglun;
import com.brivitec.brivitec.model.Shoucang;
import com.brivitec.brivitec.model.Variety;
import com.brivitec.brivitec.model.Wodeche;
import com.brivitec.brivitec.model.Yuyue;
import com.brivitec.brivitec.model.Zhuangyou;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Server replies turned into what the screens read. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * Every single quote becomes a double quote, so test data cannot contain an apostrophe inside
     * a value.
     */
    private static Object parse(IParser parser, String singleQuoted) {
        return parser.parse(new ByteArrayInputStream(
                singleQuoted.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * One complete user object, reused by the login and user-info parsers; id is a number while
     * user_id is a string, so both conversions are exercised.
     */
    private static final String USER = "{'id':12,'user_id':'12','nickname':'小王','profile_image_url':'http://h/a.jpg',"
            + "'gender':'male','address':'旧','location':'成都','lat':'30.6','lng':'104.0','signature':'签名',"
            + "'chexing':'特斯拉','chongdianleixing':'快充','photovision':'1','token':'tk','im_username':'im12',"
            + "'im_password':'pw','follows':1,'funs':2,'relation':0,'distance':0,'variety':'','other_id':'wb1',"
            + "'birthday':'','last_time':'','expires_in':''}";

    @Test
    public void envelopes_mapCodeMsgAndResult_andRejectEmptyOrNonJson() {
        // A null data field does not stop the envelope's code and msg from being read.
        BaseResponse base = (BaseResponse) parse(new BaseParser(BaseResponse.class),
                "{'code':200,'result':true,'msg':'3','data':null}");
        assertEquals(200, base.getCode());
        assertEquals("3", base.getMsg());
        NULLResult nul = (NULLResult) parse(new BaseParser(NULLResult.class), "{'code':200,'result':true,'msg':'http://h/b.jpg'}");
        assertEquals("http://h/b.jpg", nul.getMsg());
        // getResult returns an object, so it is compared with equals(true).
        assertTrue(nul.getResult().equals(true));
        NULLResult post = (NULLResult) parse(new DianzhuangyuyuePostParser(), "{'code':200,'result':true,'msg':'预约成功'}");
        assertTrue(post.getResult().equals(true));
        assertEquals("预约成功", post.getMsg());

        for (IParser p : new IParser[] { new BaseParser(BaseResponse.class), new LoginParser(), new DianzhuangListParser(),
                new DianzhuangParser(), new NearbyParser(), new VarietyParser(), new MycheParser() }) {
            assertNull(parse(p, ""));
            assertNull(parse(p, "<html>502 Bad Gateway</html>"));
        }
        // A null stream also gives null.
        assertNull(new BaseParser(BaseResponse.class).parse(null));
    }

    @Test
    public void userParsers_fillTheProfileTheScreensRead() {
        LoginResponse login = (LoginResponse) parse(new LoginParser(), "{'code':200,'msg':'ok','data':" + USER + "}");
        assertEquals(200, login.getCode());
        DUserInfo u = login.getdUserInfo();
        // The numeric id maps to an int, and user_id maps to the uid string.
        assertEquals(12, u.getId());
        assertEquals("12", u.getUid());
        assertEquals("小王", u.getNickname());
        assertEquals("http://h/a.jpg", u.getProfile_image_url());
        assertEquals("im12", u.getIm_username());
        // Both the jid and the IM user name are read from im_username, and the jid password from
        // im_password.
        assertEquals("im12", u.getJid());
        assertEquals("pw", u.getJid_pwd());
        assertEquals("tk", u.getToken());
        assertEquals("wb1", u.getOtherId());
        // The address comes from the address key, not from location, though both are present.
        assertEquals("旧", u.getAddress());
        assertEquals("特斯拉", u.getChexing());

        // On a failed login, msg is kept and the null data leaves the user null.
        LoginResponse failed = (LoginResponse) parse(new LoginParser(), "{'code':401,'msg':'密码错误','data':null}");
        assertEquals("密码错误", failed.getMsg());
        assertNull(failed.getdUserInfo());

        DUserInfo other = (DUserInfo) parse(new UserInfoDataParser(), "{'code':200,'data':" + USER + "}");
        assertEquals("12", other.getUid());
        assertEquals("im12", other.getIm_username());
        assertEquals("签名", other.getSignature());
        assertEquals("旧", other.getAddress());

        // This parser reads a flat object with no envelope, mapping screen_name to the nickname.
        DUserInfo weibo = (DUserInfo) parse(new UserInfoParser(), "{'screen_name':'微博名','profile_image_url':'http://w/p.jpg'}");
        assertEquals("微博名", weibo.getNickname());
        assertEquals("http://w/p.jpg", weibo.getProfile_image_url());

        NearbyResponse nearby = (NearbyResponse) parse(new NearbyParser(), "{'code':200,'msg':'','data':[{'userid':20,"
                + "'nickname':'老李','gender':'female','profile_image_url':'http://h/c.jpg','signature':'s','distance':'1.2km',"
                + "'last_date':'昨天','chatusername':'im20','modelid':24,'gongzhonghao':'电桩号','qiyemingcheng':'某公司'}]}");
        Pet p = nearby.getPets().get(0);
        // The numeric userid 20 becomes the string "20" for both uid and pid, and chatusername
        // lands in getChatuseranme.
        assertEquals("20", p.getUid());
        assertEquals("20", p.getPid());
        assertEquals("老李", p.getName());
        assertEquals("http://h/c.jpg", p.getProfile_url());
        assertEquals("1.2km", p.getDistance());
        assertEquals("im20", p.getChatuseranme());
        assertEquals(24, p.getModelid());
        assertEquals("电桩号", p.getGongzhonghao());
    }

    @Test
    public void detailParsers_mapDataObjectWithNestedLists() {
        Dianzhuang d = (Dianzhuang) parse(new DianzhuangParser(), "{'code':200,'data':{'id':5,'title':'桩A','type':'2',"
                + "'tel':'','price':'1元','address':'路1号','lat':'31.46','lng':'104.68','pingfen':'4.5','distance':'850m',"
                + "'dianzhuangmiaoshu':'描述','isrenzheng':1,'pics':[{'smallImg':'s1','bigImg':'b1'}],"
                + "'pinglunlist':[{'nickname':'甲','content':'好','addtime':'2024-05-03 09:00','from':'app','userid':'7'}]}}");
        // The data object becomes the pile, and its pics and pinglunlist arrays become nested
        // lists of models.
        assertEquals(5, d.getId());
        assertEquals("2", d.getType());
        // Latitude is kept as text, so it is compared as a number within a tolerance.
        assertEquals(31.46, Double.valueOf(d.getLat()), 1e-9);
        assertEquals("850m", d.getDistance());
        assertEquals("s1", d.getPics().get(0).getSmallImg());
        assertEquals("b1", d.getPics().get(0).getBigImg());
        assertEquals("好", d.getPinglunlist().get(0).getContent());
        assertEquals("app", d.getPinglunlist().get(0).getFrom());

        Yuyue y = (Yuyue) parse(new YuyueParser(), "{'code':200,'data':{'id':'7','dianzhuangid':5,'status':'待处理',"
                + "'dianzhuangname':'桩A','userid':'20','zhuangzhuid':'12','yuyueshijian':'2024年5月3日 9:00:00'}}");
        // The string id "7" is read as the int 7, and the numeric dianzhuangid 5 is kept as a
        // number.
        assertEquals(7, y.getId());
        assertEquals(5, y.getDianzhuangid());
        assertEquals("待处理", y.getStatus());
        assertEquals("12", y.getZhuangzhuid());

        Zhuangyou z = (Zhuangyou) parse(new ZhuangyouquanParser(), "{'code':200,'data':{'id':3,'userid':'12','content':'内容',"
                + "'like':2,'pinglun':1,'pinglunhtml':'<b>甲</b>','pics':[{'smallImg':'s','bigImg':'b'}],"
                + "'pinglunlist':[{'id':'9','userid':'20','nickname':'乙','parentuserid':'12','parentNickname':'小王','content':'回'}]}}");
        assertEquals(3, z.getId());
        assertEquals(2, z.getLike());
        assertEquals(1, z.getPics().size());
        // The nested comment keeps its string ids and the parent user's nickname.
        Pinglun c = z.getPinglunlist().get(0);
        assertEquals("9", c.getId());
        assertEquals("12", c.getParentuserid());
        assertEquals("小王", c.getParentNickname());
    }

    @Test
    public void listParsers_mapEachElement_andGiveEmptyListWithoutData() {
        // One shared array element holds the keys of every list model, so each parser picks out
        // its own fields and ignores the rest.
        String data = "{'code':200,'data':[{'id':5,'title':'T','dianzhuangid':8,'type':'1','address':'A','status':'已接受',"
                + "'thumb':'th','actiondata':'http://x','catid':3,'catname':'充电','description':'D','fanwei':'F','tel':'1',"
                + "'url':'http://u','inputtime':'2024','name':'N','sn':'S','faren':'R','zhuceziben':'100'}]}";
        assertEquals("T", ((Dianzhuang) first(new DianzhuangListParser(), data)).getTitle());
        assertEquals("已接受", ((Yuyue) first(new YuyueListParser(), data)).getStatus());
        assertEquals(8, ((Shoucang) first(new ShoucangListParser(), data)).getDianzhuangid());
        assertEquals(5, ((Zhuangyou) first(new ZhuangyouquanListParser(), data)).getId());
        assertEquals("http://x", ((Banner) first(new BannerListParser(), data)).getActiondata());
        // The numeric catid 3 is read as the string "3".
        assertEquals("3", ((Cats) first(new CatsListParser(), data)).getCatid());
        assertEquals("F", ((News) first(new NewsListParser(), data)).getFanwei());
        assertEquals("2024", ((Gongzhuanghao) first(new GongzhonghaoListParser(), data)).getInputtime());
        assertEquals("100", ((Gongsi) first(new ShangjiaListParser(), data)).getZhuceziben());

        // This reply has no code key, and the list is still built from data.
        Wodeche w = (Wodeche) first(new MycheParser(), "{'data':[{'id':4,'content':'充电','addtime':'a','day':'5月','time':'03'}]}");
        assertEquals("5月", w.getDay());

        @SuppressWarnings("unchecked")
        List<Variety> vs = (List<Variety>) parse(new VarietyParser(),
                "{'code':200,'data':{'1':[{'id':3,'pid':1,'name':'比亚迪','index':'B'}]}}");
        assertEquals(3, vs.get(0).getVarietyId());
        assertEquals("B", vs.get(0).getIndex());

        for (IParser p : new IParser[] { new DianzhuangListParser(), new YuyueListParser(), new ShoucangListParser(),
                new ZhuangyouquanListParser(), new BannerListParser(), new NewsListParser(), new MycheParser() }) {
            assertTrue(((List<?>) parse(p, "{'code':200,'msg':''}")).isEmpty());
        }
    }

    @Test
    public void feedAndCommentParsers_readEachFieldUnderItsOwnKey() {
        // Width 640 and height 480 differ, so reading one key into the other field would fail the
        // checks below.
        String feed = "{'create_time':'1400000000','width':640,'height':480,'img':[],'pet':{}}";
        Feed detail = (Feed) parse(new FeedDetailParser(), "{'code':200,'data':" + feed + "}");
        // ReflectionHelpers reads the private field directly, so the check is on what the parser
        // stored.
        assertEquals(480, (int) ReflectionHelpers.getField(detail, "height"));
        Feed listed = (Feed) first(new FeedListParser(), "{'code':200,'data':[" + feed + "]}");
        assertEquals(480, (int) ReflectionHelpers.getField(listed, "height"));
        Comment comment = (Comment) first(new CommentsParser(), "{'code':200,'data':[{'post_time_friend':'3分钟前'}]}");
        assertEquals("3分钟前", ReflectionHelpers.getField(comment, "post_time_friend"));
    }

    /**
     * Fails the test unless the parser returned exactly one element.
     */
    private static Object first(IParser parser, String json) {
        List<?> list = (List<?>) parse(parser, json);
        assertEquals(1, list.size());
        return list.get(0);
    }
}
