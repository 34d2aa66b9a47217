/*
 * Checks that UnityMessage joins its sender tag, a number and any parameters with '|', hands the
 * result to UnitySendMessage for the given object and method, and sends nothing when either of
 * those is null.
 */
package com.valtelor.megasplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityMessageTest {

    @Test public void eachFormSendsTagTypeAndParameters() {
        UnityMessage message = new UnityMessage("Tag", "Game", "OnMessage");
        message.send(1);
        message.send(2, "a", "b");
        // Numbers appear in their plain string form, so 0.5 stays "0.5".
        message.send(3, 4, 5);
        message.send(4, 0.5);

        assertEquals(Arrays.asList(
                "UnitySendMessage Game OnMessage Tag|1",
                "UnitySendMessage Game OnMessage Tag|2|a|b",
                "UnitySendMessage Game OnMessage Tag|3|4|5",
                "UnitySendMessage Game OnMessage Tag|4|0.5"), MegaSplashTestSupport.unityCalls());
    }

    @Test public void messageWithoutReceiverIsDropped() {
        new UnityMessage("Tag", null, "OnMessage").send(1);
        new UnityMessage("Tag", "Game", null).send(1);

        // Either null receiver part drops the message before UnitySendMessage is called.
        assertTrue(MegaSplashTestSupport.unityCalls().isEmpty());
    }
}
