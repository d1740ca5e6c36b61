/*
 * Parses a trimmed license key into a prefix and a body and computes a days-remaining value at
 * construction. The first character picks the layout: S, L and A keys need two or three separators
 * and get -1, while T and E keys need four or five and carry an expiry date. The body after the
 * last separator splits at the first '#' into product and signature.
 */
package com.welneria.framework.license;

import java.util.Calendar;
import java.util.Date;

public class LicenseKey {
  private String key;
  private String prefix = "";
  private String body = "";
  private final static char SEPARATOR = '-';
  private int daysRemaining;

  /**
   * isValidFormat must run first because splitKey fills prefix and body as a side effect; the
   * default branch cannot be reached, since isValidFormat rejects every other first character.
   */
  public LicenseKey(String key) {
    this.key = key == null ? null : key.trim();
    if (!isValidFormat()) {
      daysRemaining = -3;
    } else {
      switch (this.key.charAt(0)) {
        case 'S':
        case 'L':
        case 'A':
          daysRemaining = -1;
          break;

        case 'T':
        case 'E':
          daysRemaining = daysUntilExpiry(this.key);
          break;

        default:
          daysRemaining = -3;
      }
    }
  }

  public static int countSeparators(String str) {
    int result = 0;
    int idx = str.indexOf(SEPARATOR);
    while (idx > -1) {
      result++;
      idx = str.indexOf(SEPARATOR, idx + 1);
    }
    return result;
  }

  /**
   * Returns -3 for a wrong separator count and -2 once the current time is past the expiry.
   * Otherwise it returns the whole days left, rounded down by integer division.
   */
  protected int daysUntilExpiry(String str) {
    int separators = countSeparators(str);
    if (separators < 4 || separators > 5)
      return -3;
    Date expiry = parseExpiryDate(str, separators);
    Date current = new Date();
    if (current.compareTo(expiry) > 0)
      return -2;
    long days = (expiry.getTime() - current.getTime()) / (1000 * 60 * 60 * 24);
    return (int) days;
  }

  /**
   * The date is the third dash-separated field with four separators and the fourth with five,
   * written year.month.day, as in "T-X-2030.5.1-Y-Z"; Calendar months count from zero, hence month
   * - 1.
   */
  private static Date parseExpiryDate(String str, int separators) {
    int start = str.indexOf(SEPARATOR) + 1;
    if (separators > 4)
      start = str.indexOf(SEPARATOR, start) + 1;
    start = str.indexOf(SEPARATOR, start) + 1;
    int end = str.indexOf('.', start);
    int year = Integer.parseInt(str.substring(start, end));
    start = end + 1;
    end = str.indexOf('.', start);
    int month = Integer.parseInt(str.substring(start, end));
    start = end + 1;
    end = str.indexOf(SEPARATOR, start);
    int day = Integer.parseInt(str.substring(start, end));

    Calendar cal = Calendar.getInstance();
    cal.set(year, month - 1, day, 0, 0);
    return cal.getTime();
  }

  public String getPrefix() {
    return prefix;
  }

  public String getBody() {
    return body;
  }

  public String getKey() {
    return key;
  }

  /**
   * Adds 2 to every byte of the body in the platform default charset, so "AB" becomes "CD".
   */
  public String shiftBody() {
    byte[] bytes = body.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) (bytes[i] + 2);
    }
    return new String(bytes);
  }

  private boolean isValidFormat() {
    if (key == null || key.length() < 3 || key.charAt(1) != SEPARATOR)
      return false;
    switch (key.charAt(0)) {
      case 'S':
      case 'L':
      case 'A':
        return hasTwoSegments();
      case 'T':
      case 'E':
        return hasFourSegments();
      default:
        return false;
    }
  }

  /**
   * Accepts separatorCount or one more separator and splits just after the last one: "S-AB-XY#123"
   * gives prefix "S-AB-" and body "XY#123".
   */
  private boolean splitKey(int separatorCount) {
    int separators = countSeparators(key);
    if (separators < separatorCount || separators > separatorCount + 1)
      return false;
    int idx = indexOfSegment(key, 0, separators);
    if (idx == -1)
      return false;
    if (indexOfSegment(key, idx, 1) > -1)
      return false;
    prefix = key.substring(0, idx);
    body = key.substring(idx);
    return true;
  }

  private boolean hasFourSegments() {
    return splitKey(4);
  }

  private boolean hasTwoSegments() {
    return splitKey(2);
  }

  public int getDaysRemaining() {
    return daysRemaining;
  }

  public String getProduct() {
    int idx = body.indexOf(SIGNATURE_SEPARATOR);
    if (idx > -1) {
      return body.substring(0, idx);
    } else {
      return body;
    }
  }

  private static final char SIGNATURE_SEPARATOR = '#';
  public String getSignature() {
    int idx = body.indexOf(SIGNATURE_SEPARATOR);
    if (idx > -1) {
      return body.substring(idx + 1);
    } else {
      return null;
    }
  }

  /**
   * Steps over the given number of separators from startPos and returns the index just past the
   * last one, or -1 when one is missing or ends the string.
   */
  private static int indexOfSegment(String source, int startPos, int segments) {
    int pos = startPos;
    for (int i = 0; i < segments; i++) {
      pos = source.indexOf(SEPARATOR, pos);
      if (pos == -1) {
        return -1;
      }
      pos++;
      if (source.length() <= pos) {
        return -1;
      }
    }
    return pos;
  }
}
