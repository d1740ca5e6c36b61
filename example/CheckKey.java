/*
 * Runs each command-line argument through LicenseValidator and prints the key's days remaining
 * from LicenseKey beside the outcome code and validity.
 */
import com.install4j.config.registration.LicenseValidator;
import com.welneria.framework.license.LicenseKey;

public class CheckKey {
  public static void main(String[] args) {
    LicenseValidator validator = new LicenseValidator();
    for (String arg : args) {
      LicenseValidator.Outcome outcome = validator.validate(arg);
      System.out.println(arg + ": days remaining " + new LicenseKey(arg).getDaysRemaining()
          + ", code " + outcome.getCode() + ", valid " + outcome.isValid());
    }
  }
}
