/*
 * Pins the codes LicenseValidator.validate gives refused keys, including through anonymous
 * subclasses that override maxVersion and allowedPrefixes. Each case goes through assertRefused,
 * which expects that code with isValid false and uses the key as the failure message.
 */
package com.install4j.config.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welneria.framework.license.LicenseKey;
import org.junit.Test;

public class LicenseValidatorTest {

  private static void assertRefused(LicenseValidator validator, String key, int code) {
    LicenseValidator.Outcome outcome = validator.validate(key);
    assertEquals(key, code, outcome.getCode());
    assertFalse(key, outcome.isValid());
  }

  private static void assertRefused(String key, int code) {
    assertRefused(new LicenseValidator(), key, code);
  }

  @Test
  public void validatesKey() {
    assertRefused("E-M5-x-2099.01.01-y-ABC#zz", -8);
  }

  @Test
  public void subclassTunesCheck() {
    // With a version limit of 10 and only Q allowed, Q8 reaches -8 while M5 now fails the prefix
    // rule with -10.
    LicenseValidator tuned = new LicenseValidator() {
      @Override
      protected int maxVersion() {
        return 10;
      }

      @Override
      protected char[] allowedPrefixes() {
        return new char[]{'Q'};
      }
    };
    assertRefused(tuned, "S-Q8-x-ABC#zz", -8);
    assertRefused(tuned, "S-M5-x-ABC#zz", -10);
  }

  @Test
  public void refusesUnreadableKeys() {
    assertRefused("garbage", -3);
    assertRefused("S-M5-x-ABC", -3);
    // A T key whose date has passed gives -2.
    assertRefused("T-M5-2000.01.01-x-ABC#zz", -2);
  }

  @Test
  public void codesMismatchedSignature() {
    assertRefused("S-x-ABC#zz", -8);
    assertRefused("S-M5-x-ABC#zz", -8);
    // M5 reaches -8, but M6, a letter or an empty version field is unreadable, and letter Q is
    // refused with -10.
    assertRefused("S-M6-x-ABC#zz", -3);
    assertRefused("S-Mx-x-ABC#zz", -3);
    assertRefused("S--x-ABC#zz", -3);
    assertRefused("S-Q5-x-ABC#zz", -10);
  }

  @Test
  public void subclassMayLiftPrefixOrVersionRule() {
    assertRefused(new LicenseValidator() {
      @Override
      protected char[] allowedPrefixes() {
        // Returning null lifts the prefix rule, so Q5 reaches -8.
        return null;
      }
    }, "S-Q5-x-ABC#zz", -8);
    assertRefused(new LicenseValidator() {
      @Override
      protected int maxVersion() {
        // A limit of 0 makes M5 unreadable rather than lifting the version rule.
        return 0;
      }
    }, "S-M5-x-ABC#zz", -3);
  }

  @Test
  public void readsKeyWithSurroundingWhitespace() {
    assertEquals(-1, new LicenseKey(" S-M5-x-ABC#zz ").getDaysRemaining());
    assertRefused(" S-M5-x-ABC#zz ", -8);
    assertEquals(new LicenseKey("T-M5-2099.01.01-x-ABC#zz").getDaysRemaining(),
        new LicenseKey(" T-M5-2099.01.01-x-ABC#zz").getDaysRemaining());
  }
}
