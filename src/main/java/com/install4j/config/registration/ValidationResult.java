/*
 * Holds an integer code together with a validity flag, both fixed at construction and exposed
 * through getters.
 */
package com.install4j.config.registration;

public class ValidationResult {
  private int code;
  private boolean valid;

  public ValidationResult(int code, boolean valid) {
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
