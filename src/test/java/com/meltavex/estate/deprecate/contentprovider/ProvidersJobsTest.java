package com.meltavex.estate.deprecate.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialerlisten.DialerTimelineUtil;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;
import com.meltavex.estate.deprecate.dao.AccountDAO;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.LeadPhoneDAO;
import com.meltavex.estate.utils.json.JsonObject;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/** The local stores behind the manifest's providers: the per-user database and the account database. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        forgetDesktopService();
    }

    /**
     * Signing out creates the desktop service, a process-wide singleton that keeps the Application
     * it was made with; each test has its own Application, so a later test must get its own.
     */
    public static void forgetDesktopService() throws Exception {
        java.lang.reflect.Field instance = com.meltavex.estate.android.desktop.DesktopService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static LeadPhoneInfo leadPhone(long leadId, String first, String number) {
        LeadPhoneInfo info = new LeadPhoneInfo();
        info.leadId = leadId;
        info.firstName = first;
        info.lastName = "Lee";
        info.leadTypeDesc = "Buyer";
        info.phoneNumber = number;
        info.createTime = System.currentTimeMillis();
        return info;
    }

    /** Signs out as the settings page does: off the main thread, which keeps running meanwhile. */
    static void signOut() throws InterruptedException {
        TestObserver<Void> out = ModuleProvider.getInstance().getLoginRepo().signOut().subscribeOn(Schedulers.io()).test();
        for (int i = 0; i < 300 && !out.await(50, TimeUnit.MILLISECONDS); i++) {
            TestApp.idle();
        }
        TestApp.idle();
        out.assertComplete();
    }

    /** Looks a number up as the caller-ID overlay does; the answer comes on another thread. */
    private static LeadPhoneInfo lookUp(String number) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<LeadPhoneInfo> found = new AtomicReference<>();
        DialerTimelineUtil.queryLeadPhone(number, result -> {
            found.set(result);
            answered.countDown();
        });
        assertTrue("no answer from the lead-phone store", answered.await(10, TimeUnit.SECONDS));
        return found.get();
    }

    /** Lead phones stored through the DAO land in the signed-in user's database and are found by number. */
    @Test
    public void perUserStoreKeepsLeadPhones() throws Exception {
        TestApp.signIn();
        LeadPhoneDAO dao = (LeadPhoneDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.LEADPHONE);
        dao.insertLeadPhones(app, Collections.singletonList(leadPhone(77, "Dana", "5550104455")));

        LeadPhoneInfo found = lookUp("(555) 010-4455");
        assertEquals(77, found.leadId);
        assertEquals("Dana", found.firstName);
        assertTrue(app.getDatabasePath("estate_1001.db").exists());
        assertNull(lookUp("5550109999"));
    }

    /** Signed out, the per-user store neither takes nor gives rows. */
    @Test
    public void perUserStoreIsClosedWhileSignedOut() throws Exception {
        assertTrue(!ModuleProvider.getInstance().getLoginRepo().isLoggedIn());
        LeadPhoneDAO dao = (LeadPhoneDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.LEADPHONE);
        dao.insertLeadPhones(app, Collections.singletonList(leadPhone(78, "Sam", "5550107788")));
        assertNull(lookUp("5550107788"));
    }

    /** An account saved through the DAO reads back with its stored secrets restored; signing out clears its default mark. */
    @Test
    public void accountStoreKeepsAccountsAndSignOutClearsDefault() throws Exception {
        TestApp.signIn();
        AccountDAO dao = (AccountDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.ACCOUNT);
        JsonObject user = new JsonObject();
        user.put("uid", 1001L);
        user.put("account", TestApp.ACCOUNT);
        user.put("first_name", "Alex");
        user.put("last_name", "Agent");
        user.put("email", TestApp.ACCOUNT);
        user.put("pwd", "secret-pwd");
        user.put("sessionkey", "sk-123");
        user.put("team_id", 501L);
        assertTrue(dao.saveUserInfo(user, app));

        JsonObject saved = dao.getUserInfo(app).getJsonObject(TestApp.ACCOUNT);
        assertEquals("Alex", saved.getString("first_name"));
        assertEquals("secret-pwd", saved.getString("pwd"));
        assertEquals("sk-123", saved.getString("sessionkey"));
        assertEquals("1", saved.getString("isdefault"));

        signOut();
        assertEquals("0", dao.getUserInfo(app).getJsonObject(TestApp.ACCOUNT).getString("isdefault"));
    }

    /** Signing in again to an account already stored makes it the only default one. */
    @Test
    public void storedAccountSignedInAgainIsTheOnlyDefault() throws Exception {
        // A fresh DAO, as a fresh process has: the factory's one keeps the database of an earlier test.
        AccountDAO dao = new AccountDAO();
        for (String account : new String[] { "first@example.com", "second@example.com", "first@example.com" }) {
            JsonObject user = new JsonObject();
            user.put("uid", 1001L);
            user.put("account", account);
            dao.saveUserInfo(user, app);
        }
        JsonObject stored = dao.getUserInfo(app);
        assertEquals("1", stored.getJsonObject("first@example.com").getString("isdefault"));
        assertEquals("0", stored.getJsonObject("second@example.com").getString("isdefault"));
    }
}
