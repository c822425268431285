/*
 * Writes model objects through the app's SQLite manager classes and reads them back through the
 * models' getters. The tests cover repeated inserts of one id, name search, updates, deletes,
 * batches holding a null element and the start-up path that restores the stored user. Each manager
 * is built on the Robolectric application context.
 */
package com.brivitec.brivitec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.Pet;
import com.brivitec.brivitec.model.ServiceAccount;
import com.brivitec.brivitec.model.Variety;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DB managers storing and reading back what the screens keep, each test on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void user_isStoredUpdatedAndRestoredAtStartUp() {
        UserDBManager db = new UserDBManager(context);
        // An empty user table reads back as null, not as an empty user.
        assertNull(db.getUser());
        DUserInfo user = new DUserInfo();
        user.setUid("12");
        user.setNickName("小王");
        user.setUserProfileUrl("http://h/a.jpg");
        user.setJid("im12");
        user.setJid_pwd("pw");
        user.setOther_id("wb1");
        user.setToken("tk");
        user.setChexing("特斯拉");
        // The same user is added twice, so the restore below also covers a repeated insert.
        db.addUserInof(user);
        db.addUserInof(user);
        user.setSignature("新签名");
        db.updateUser(user);

        ((DianzhuangApplication) context).onCreate();
        DUserInfo restored = DianzhuangApplication.getdUserInfo();
        // The restored user carries a row id from the database, which the object built above never
        // set.
        assertTrue(restored.getId() > 0);
        assertEquals("12", restored.getUid());
        assertEquals("小王", restored.getNickname());
        assertEquals("http://h/a.jpg", restored.getProfile_image_url());
        // The value stored through setJid comes back as the IM user name, and the avatar set
        // through setUserProfileUrl comes back as profile_image_url.
        assertEquals("im12", restored.getIm_username());
        assertEquals("tk", restored.getToken());
        assertEquals("新签名", restored.getSignature());
        assertEquals("特斯拉", restored.getChexing());
        // Start-up also gives the restored user a first pet carrying the same avatar.
        assertEquals("http://h/a.jpg", restored.getPets().get(0).getProfile_url());

        db.deleteAll();
        assertNull(db.getUser());
    }

    /**
     * Builds a friend whose uid and pid are equal, whose chat name is "im" plus the uid, and whose
     * distance is fixed, so reads can be checked against known values.
     */
    private static Pet friend(String uid, String name) {
        Pet p = new Pet();
        p.setUid(uid);
        p.setPid(uid);
        p.setName(name);
        p.setChatuseranme("im" + uid);
        p.setDistance("1.2km");
        return p;
    }

    @Test
    public void friends_areReplacedSearchedAndUpdated() {
        FriendDBManager db = new FriendDBManager(context);
        db.addPets(Arrays.asList(friend("20", "老李"), friend("21", "小张")));
        db.addPet(friend("22", "李四"));
        db.addPet(friend("22", "李四"));
        // Uid 22 was added twice, yet only 3 rows exist: a repeated uid does not add a second row.
        assertEquals(3, db.getPets().size());
        // The name search matches on a contained character: two of the three names contain 李, so 2
        // rows match.
        assertEquals(2, db.getPetByName("李").size());
        Pet changed = friend("21", "张三");
        db.updatePet(changed);
        Pet read = db.getPetByUid("21");
        assertEquals("张三", read.getName());
        assertEquals("im21", read.getChatuseranme());
        assertEquals("1.2km", read.getDistance());
        // deleteById takes the numeric form of the uid, so 20 removes the friend with uid "20".
        db.deleteById(20);
        assertNull(db.getPetByUid("20"));
    }

    @Test
    public void friendsPetsAndServices_aFailedWriteLeavesTheNextOnesWorking() {
        FriendDBManager db = new FriendDBManager(context);
        db.addPets(Arrays.asList(friend("21", "小张"), null));
        db.addPet(friend("22", "李四"));
        // The batch holding a null keeps none of its rows, and the single add after it still
        // stores its row, which leaves 1.
        assertEquals(1, db.getPets().size());
        PetDBManager pets = new PetDBManager(context);
        pets.addPets(Arrays.asList(friend("30", "老李"), null));
        pets.addPet(friend("31", "小张"));
        assertEquals(1, pets.getPets().size());
        // For pets the surviving row is the one from the single add, which confirms the whole
        // batch was dropped.
        assertEquals("小张", pets.getPets().get(0).getName());
        ServiceDBManager services = new ServiceDBManager(context);
        ServiceAccount a = new ServiceAccount();
        a.id = 7;
        a.name = "电桩号";
        services.addService(Arrays.asList(a));
        services.addService(Arrays.asList(a, null));
        // Adding the same service alone and then in a batch with a null still leaves one row.
        assertEquals(1, services.getServices().size());
        a.name = "电桩服务号";
        // A single add with an existing id replaces that row, as the new name read back shows.
        services.addService(a);
        assertEquals("电桩服务号", services.getServices().get(0).name);
    }

    @Test
    public void piles_varietiesAndServiceAccounts_readBack() {
        DianzhuangDBManager piles = new DianzhuangDBManager(context);
        Dianzhuang d = new Dianzhuang();
        d.setId(5);
        d.setTitle("桩A");
        d.setType("2");
        d.setLat("31.46");
        d.setIsrenzheng(1);
        piles.AddDianzhuang(new ArrayList<>(Arrays.asList(d)));
        Dianzhuang read = piles.getDianzhuangByType("2").get(0);
        assertEquals(5, read.getId());
        assertEquals("桩A", read.getTitle());
        assertEquals(1, read.getIsrenzheng());
        // A lookup by id returns the stored id as text when the row exists.
        assertEquals("5", piles.getDianzhuangById("5"));
        // Piles are filtered by their type string, so type "1" finds nothing when the only pile
        // has type "2".
        assertTrue(piles.getDianzhuangByType("1").isEmpty());

        VarietyDBManager varieties = new VarietyDBManager(context);
        Variety v = new Variety();
        v.setVarietyId(3);
        v.setPetId(1);
        v.setName("比亚迪");
        v.setIndex("B");
        varieties.addVarieties(new ArrayList<>(Arrays.asList(v)));
        assertEquals("比亚迪", varieties.getVarietyNameById("3"));
        // An unknown variety id falls back to the label 其他 instead of null.
        assertEquals("其他", varieties.getVarietyNameById("99"));
        assertEquals("B", varieties.getVarietiesByPetId(1).get(0).getIndex());

        ServiceDBManager services = new ServiceDBManager(context);
        ServiceAccount a = new ServiceAccount();
        a.id = 7;
        a.name = "电桩号";
        a.is_following = true;
        a.receive_id = 30;
        services.addService(Arrays.asList(a));
        a.name = "电桩服务号";
        services.addService(a);
        ServiceAccount s = services.getServices().get(0);
        // The second add with id 7 replaced the first: one row, with the new name and with the
        // flag and receive id kept.
        assertEquals(1, services.getServices().size());
        assertEquals("电桩服务号", s.name);
        assertTrue(s.is_following);
        assertEquals(30, s.receive_id);
        a.is_following = false;
        // updateService rewrites is_following, which reads back false.
        services.updateService(a);
        assertFalse(services.getServices().get(0).is_following);
        services.deleteById(7);
        assertTrue(services.getServices().isEmpty());
    }
}
