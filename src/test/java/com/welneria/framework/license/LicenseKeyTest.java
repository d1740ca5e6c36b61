/*
 * Pins how LicenseKey splits a key into a prefix through its last dash and a body, then the body
 * at '#' into product and signature (null without '#'). It also pins what getDaysRemaining
 * reports: -1 without a date, a positive count for a future date, -2 for a past one and -3 when
 * unreadable.
 */
package com.welneria.framework.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenseKeyTest {

  @Test
  public void readsKey() {
    LicenseKey key = new LicenseKey("S-M5-x-ABC#zz");
    assertEquals("S-M5-x-ABC#zz", key.getKey());
    assertEquals("S-M5-x-", key.getPrefix());
    assertEquals("ABC#zz", key.getBody());
    assertEquals("ABC", key.getProduct());
    assertEquals("zz", key.getSignature());
    assertEquals(-1, key.getDaysRemaining());
    // countSeparators counts the dashes, three here.
    assertEquals(3, LicenseKey.countSeparators(key.getKey()));
  }

  @Test
  public void shiftsBody() {
    // Each body character moves two places on, so A, B, C become C, D, E.
    assertEquals("CDE", new LicenseKey("S-x-ABC").shiftBody());
  }

  @Test
  public void splitsPermanentKeys() {
    LicenseKey two = new LicenseKey("A-x-ABC");
    assertEquals("A-x-", two.getPrefix());
    assertEquals("ABC", two.getProduct());
    assertNull(two.getSignature());
    assertEquals(-1, two.getDaysRemaining());
    assertEquals("L-M5-x-", new LicenseKey("L-M5-x-ABC#zz").getPrefix());
  }

  @Test
  public void splitsTimeLimitedKeys() {
    LicenseKey four = new LicenseKey("T-M5-2099.01.01-x-ABC#zz");
    assertEquals("T-M5-2099.01.01-x-", four.getPrefix());
    assertEquals("zz", four.getSignature());
    assertTrue(four.getDaysRemaining() > 0);
    // The date is the third field of T keys and the fourth of E keys.
    LicenseKey five = new LicenseKey("E-M5-x-2099.01.01-y-ABC#zz");
    assertEquals("E-M5-x-2099.01.01-y-", five.getPrefix());
    assertEquals(four.getDaysRemaining(), five.getDaysRemaining());
    assertEquals(-2, new LicenseKey("E-M5-x-2000.01.01-y-ABC#zz").getDaysRemaining());
  }

  @Test
  public void marksMalformedKeys() {
    // Null, missing dashes, letter X, wrong field counts, a T key without a date and an empty body
    // all give -3 and an empty body.
    String[] keys = {null, "S", "SxABC", "X-x-ABC", "S-ABC", "S-a-b-c-ABC", "T-M5-x-ABC", "S-x-"};
    for (String text : keys) {
      LicenseKey key = new LicenseKey(text);
      assertEquals(text, -3, key.getDaysRemaining());
      assertEquals(text, "", key.getBody());
    }
  }
}
