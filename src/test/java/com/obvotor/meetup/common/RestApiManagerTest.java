package com.obvotor.meetup.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obvotor.meetup.Backend;
import com.obvotor.meetup.model.User;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls of RestApiManager against the running backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestApiManagerTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void registerThenLogInWithTheRightAndAWrongPassword() throws Exception {
        User user = new User();
        user.setUsername("13900000001");
        user.setName("Li");
        user.setPassword("secret");
        assertNotNull(RestApiManager.register(user).getToken());

        assertEquals("Li", RestApiManager.login("13900000001", "secret").getName());
        assertNull(RestApiManager.login("13900000001", "wrong"));
    }

    @Test
    public void aUsernameThatExistsAndOneThatDoesNot() throws Exception {
        Backend.signIn("13900000002", "Wang", "pw");
        assertEquals("Wang", RestApiManager.checkWhetherUserNameExits("13900000002").getName());
        assertNull(RestApiManager.checkWhetherUserNameExits("13900000003"));
    }

    @Test
    public void aPartnerLoginThatFindsNoUserThenRegistersOne() throws Exception {
        User partner = new User();
        partner.setName("QQ friend");
        partner.setQq_id("qq-42");
        Profile.setUser(partner);
        assertNull(RestApiManager.verifyThirdPartnerUser("qq"));

        partner.setUsername(UUID.randomUUID().toString());
        User registered = RestApiManager.registerForThirdPartner();
        assertEquals("qq-42", registered.getQq_id());
        assertNotNull(registered.getToken());
        assertEquals(registered.getId(), RestApiManager.verifyThirdPartnerUser("qq").getId());
    }
}
