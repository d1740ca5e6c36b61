/*
 * Decides whether a license key string is valid, returning an Outcome of a numeric code and a
 * validity flag. validate parses the string with LicenseKey and passes malformed or expired keys
 * straight through. It then compares the signature with checksums of the product text. When none
 * match, errorCodeFor derives the code from the raw string, shaped by the overridable maxVersion
 * and allowedPrefixes.
 */
package com.install4j.config.registration;

import com.welneria.framework.license.LicenseKey;

public class LicenseValidator {
  public static final int MAX_VERSION = 6;

  protected int maxVersion() {
    return MAX_VERSION;
  }

  protected char[] allowedPrefixes() {
    return new char[]{'M', 'W'};
  }

  public static class Outcome {
    private int code;
    private boolean valid;

    public Outcome(int code, boolean valid) {
      this.code = code;
      this.valid = valid;
    }

    public int getCode() {
      return code;
    }

    public boolean isValid() {
      return valid;
    }
  }

  public Outcome validate(String licenseKey) {
    LicenseKey key = new LicenseKey(licenseKey);
    int timeLeft = key.getDaysRemaining();
    // These are LicenseKey's codes for a malformed or past-expiry key, returned unchanged.
    if (timeLeft == -3 || timeLeft == -2) {
      return new Outcome(timeLeft, false);
    }

    String signature = key.getSignature();
    String product = key.getProduct();

    if (signature == null || product == null) {
      return new Outcome(-3, false);
    }

    String productExp = key.getPrefix() + product;
    // The four checksum triples are tried in order and the first match decides: the first and
    // third accept the key, while the second and fourth reject it but still report timeLeft.
    if (matchesAny(signature, product, productExp, 31, 8, 23)) {
      return new Outcome(timeLeft, true);
    }

    if (matchesAny(signature, product, productExp, 96, 11, 12)) {
      return new Outcome(timeLeft, false);
    }

    if (matchesAny(signature, product, productExp, 18, 23, 57)) {
      return new Outcome(timeLeft, true);
    }

    if (matchesAny(signature, product, productExp, 22, 15, 7)) {
      return new Outcome(timeLeft, false);
    }
    return new Outcome(errorCodeFor(licenseKey), false);
  }


  public static int countSeparators(String str) {
    int result = 0;
    int idx = str.indexOf('-');
    while (idx > -1) {
      result++;
      idx = str.indexOf('-', idx + 1);
    }
    return result;
  }

  /**
   * Gives the text between the first and second '-' for keys with exactly 3 or 5 separators, an
   * empty string for other counts, and null when that text is empty; "A-M5-X-Y" yields "M5".
   */
  protected static String extractSegment(String key) {
    int separators = countSeparators(key);
    if (separators != 5 && separators != 3)
      return "";
    int idx = key.indexOf('-');
    int start = idx + 1;
    idx = key.indexOf('-', start);
    if (start < idx)
      return key.substring(start, idx);
    else
      return null;
  }

  protected int errorCodeFor(String key) {
    String segment = extractSegment(key);
    if (segment == null)
      return -3;
    if (segment.length() == 0)
      return -8;
    char[] prefixes = allowedPrefixes();
    // A null array accepts any first character, since foundPrefix then starts true and the loop
    // never reads the array.
    boolean foundPrefix = prefixes == null;
    for (int i = 0; foundPrefix == false && i < prefixes.length; i++) {
      if (segment.charAt(0) == prefixes[i])
        foundPrefix = true;
    }
    if (foundPrefix == false)
      return -10;

    if (maxVersion() != 0) {
      try {
        String prefix = segment.substring(1);
        // With maxVersion 6, "M5" gives -8, while "M6" or a bare "M" (whose empty number throws
        // NumberFormatException) gives -3.
        int version = Integer.parseInt(segment.substring(1));
        if (version >= maxVersion())
          return -3;
        else
          return -8;
      } catch (NumberFormatException e) {
        return -3;
      }
    }

    return -3;
  }

  protected static boolean matchesAny(String signature, String product, String productExp, int checksum1, int checksum2, int checksum3) {
    return
            matchesChecksum(signature, productExp, checksum1, checksum2, checksum3) ||
            matchesChecksum(signature, product, checksum1, checksum2, checksum3)
    ;
  }

  protected static boolean matchesChecksum(String signature, String product, int checksum1, int checksum2, int checksum3) {
    if (product == null) {
      return false;
    }
    // the sum deliberately wraps around at 16 bits
    char check = 0;

    for (char c : product.toCharArray()) {
      check += c;
    }
    // For product "AB" the sum is 65+66=131, so moduli 31, 8, 23 give "7"+"3"+"16" = "7316", and
    // "73b6" also matches once 1 becomes b.
    String checkExpected = "" + (check % checksum1) + (check % checksum2) + (check % checksum3);
    return signature.equals(checkExpected) ||
            signature.equals(checkExpected.replace('0', 'a').replace('1', 'b'));
  }

}
